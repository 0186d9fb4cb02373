/*
 * Wraps a CommandRegistry, fills it with commands in staged tiers, and routes both message-style
 * and command-line requests through it. The level field records the tiers: the constructor leaves
 * it at -2 with only printStackTraces registered, and registerBaseCommands, registerTraderCommands
 * and registerModules raise it to -1, 0 and 1. Each stage returns early once level is at or above
 * its target, so repeating a call registers nothing twice. Calling a later stage first makes the
 * earlier ones skip, so they must be called in order. Every command receives this object so it can
 * read applicationInfo and level or call printError.
 */
package app.commands;

import app.backup.BackupManager;
import app.command.BackupCommands;
import app.element.ContainerElement;
import app.command.DownloadCommands;
import app.command.ItemCommands;
import app.command.ListingCommands;
import app.command.MetadataCommandGroup;
import app.command.SessionCommands;
import app.command.UploadCommandSet;
import app.logging.ErrorReporter;
import app.net.NetworkServices;
import services.ServiceLocator;
import app.settings2.Settings;
import app.settings2.SettingsContext;
import command.Command;
import command.CommandRegistry;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.application.ApplicationManager;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.loader.service.IApplicationInfo;

import java.io.IOException;
import java.io.PrintStream;

public class ApiCommands {

	/**
	 * Read directly by VersionCommand for the compilation name and version it reports.
	 */
	IApplicationInfo applicationInfo;

	/**
	 * The deepest level of commands currently registered.
	 */
	int level;

	/**
	 * Sequence number for execute calls, so that each "Received" log line can be matched with its
	 * answer or exception line.
	 */
	private int count;

	private CommandRegistry dispatcher;

	private PrintStream out;

	public ApiCommands(IApplicationInfo info) {
		out = System.out;
		applicationInfo = info;
		level = -2;
		dispatcher = CommandRegistry.getInstance();	
		// Registered before any stage, so this command is available even while level is still -2.
		dispatcher.register("printStackTraces", new PrintStackTracesCommand(this));
	}

	public ApiMessage execute(ApiMessage command) throws CommandExecutionException {
		// Post-increment: the first command is logged as 0, the next as 1.
		int ownCount = count++;
		ErrorReporter.getLogger().info("Received api command " + ownCount + ": " + command);
		try {
			ApiMessage result = dispatcher.execute(command);
			ErrorReporter.getLogger().info("Answer to command " + ownCount + "is: " + result);
			return result;
		}
		catch(CommandExecutionException e) {
			ErrorReporter.getLogger().warning("Answer api command " + ownCount + " is an exception: " + e);
			// Rethrown after logging so the caller still receives the failure.
			throw e;
		}
	}
	
	/**
	 * Runs a command given like a web service command (<commandname> [<params>]) and writes the result to
	 * stdout. 
	 */
	public void runCommandLine(String[] args) {
		dispatcher.dispatch(out, args);		
	}

	// Registers the base commands once; raises the level from -2 to -1
	public void registerBaseCommands(SettingsContext config, Command... frontendCommands) {
		// If the trader or module stage ran first, level is already at least -1 and the base
		// commands are never registered.
		if (level>=-1) return;
		// Frontend commands go in before the built-in ones.
		for(Command c: frontendCommands) dispatcher.register(c);
		dispatcher.register(new VersionCommand(this, "version"));
		dispatcher.register(new HelloCommand(this, "hello"));
		dispatcher.register(new TestTcpCommand(this, "testTcp"));
		dispatcher.register("shutdown", new ShutdownCommand(this));
		dispatcher.register("enableStatusServer", new EnableStatusServerCommand(this, config));
		dispatcher.register("disableStatusServer", new DisableStatusServerCommand(this, config));
		dispatcher.register(new SetPortCommand(this, "setPort", config));
		dispatcher.register(new RegisterEventChannelCommand(this, "registerEventChannel"));
		dispatcher.register(new SendTestEventCommand(this, "issueTestEvent"));
		dispatcher.register(new SetBindAddressCommand(this, "setBindAddress", config));
		dispatcher.register(new SetLowResourceCommand(this, "setLowResource"));
		dispatcher.register(new IsLowResourceCommand(this, "isLowResource"));
		dispatcher.register("setOutrate", new SetOutRateCommand(this, config));
		dispatcher.register("setInrate", new SetInRateCommand(this, config));
		dispatcher.register("benchmark", new BenchmarkCommand(this));
		// Set only after every registration above has returned.
		level = -1;
	}
	
	protected String getUserName(ElementKey key) throws ElementException, InterruptedException {
		// The cast assumes the loaded element's owner is a ContainerElement; any other owner type
		// throws ClassCastException.
		ElementLink elementLink = new ElementLink(key);
		// the owner is the user's own element, named by the user's name
		return ((ContainerElement) ServiceLocator.getCore().loadElement(elementLink).getOwner()).getName().getName();
	}
	
	protected ElementKey findUserKey(String user) throws CommandExecutionException, InvalidFileNameException, IOException, InterruptedException {
		KeyKey result = ServiceLocator.getIdentity().resolveKey(new FileName(user));
		// An unresolvable name becomes error code 1 rather than a null key.
		if(result == null) throw new CommandExecutionException(1, "user not found");
		return result.user;
	}
	
	// Registers the trader commands once; raises the level to 0
	public void registerTraderCommands(SettingsContext config, BackupManager backupManager) {
		// Guard keeps repeated calls from registering the trader commands again.
		if (level>=0) return;
		dispatcher.register(new GetTradersCommand(this, "getTraders", backupManager, config));
		dispatcher.register(new SetTradingLimitCommand(this, "setTradingLimit"));
		dispatcher.register(new AddTraderCommand(this, "addTrader", backupManager));
		dispatcher.register(new RemoveTraderCommand(this, "removeTrader", backupManager));
		dispatcher.register(new RemoveAllTradersCommand(this, "removeAllTraders", backupManager));
		level = 0;
	}

	// Registers the module command sets once; raises the level to 1
	public void registerModules(){
		if (level>=1) return;
		// One SessionCommands instance is registered first and then passed to every other set, so
		// all of them share it.
		SessionCommands sessionCommands = new SessionCommands();
		sessionCommands.registerAll(dispatcher);
		new UploadCommandSet(sessionCommands).registerAll(dispatcher);
		new DownloadCommands(sessionCommands).registerAll(dispatcher);
		new ListingCommands(sessionCommands).registerAll(dispatcher);
		new ItemCommands(sessionCommands).registerAll(dispatcher);
		new BackupCommands(sessionCommands).registerAll(dispatcher);
		new MetadataCommandGroup(sessionCommands).registerAll(dispatcher);
		level = 1;
	}
	
	/**
	 * Saves the new size limit first, then reloads the limit handler only when an application is
	 * running; called before startup it only persists the value.
	 */
	void setTradingLimit(long value) throws InterruptedException {
		Settings.getInstance().getSettings().getLimitSettings().setSizeLimit(value);
		Settings.getInstance().save();
		if(ApplicationManager.hasApplication())
			NetworkServices.getLimitHandler().reload();
	}

	public void printError(PrintStream out, Throwable e) {
		String msg = e.getMessage();
		// Falls back to the class name when there is no message, e.g. a bare NullPointerException
		// prints "Problem: NullPointerException".
		if (msg==null) msg = e.getClass().getSimpleName();
		out.println("Problem: " + msg);
	}

	/**
	 * Unlike runCommandLine, this returns the registry's answer instead of printing it.
	 */
	public String execute(String[] args) {
		return dispatcher.execute(args);		
	}
}
