/*
 * Validates a local port, stores it in the port settings and saves; the message form reports
 * errors as exceptions, the text form prints them through printError.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import java.io.PrintStream;

import app.settings2.SettingsContext;
import command.TextCommand;

class SetPortCommand extends TextCommand {

	final ApiCommands owner;

	private final SettingsContext config;

	SetPortCommand(ApiCommands owner, String key, SettingsContext config) {
		super(key);
		this.owner = owner;
		this.config = config;
	}

	@Override
	public ApiMessage execute(ApiMessage command)
	throws CommandExecutionException {
		int port = (Integer)command.getItem(1);
		setPort(port);
		return new ApiMessage();
	}

	@Override
	public void executeOld(PrintStream out, String[] args) {
		// A missing argument prints usage without touching settings.
		if(args.length<1){
			out.println("Usage: setPort number");
			return;
		}
		try {
			int port = Integer.parseInt(args[0]);
			setPort(port);
			// setPort only saves the value and does not rebind anything, hence the restart note.
			out.println("Port set to " + args[0] + ". You might need to restart Lanladex for this to have an effect.");
		} catch (CommandExecutionException e) {
			owner.printError(out, e);
		} catch(NumberFormatException e){
			owner.printError(out, e);
		}
	}

	private void setPort(int port) throws CommandExecutionException	{
		// Accepts 1025 to 65534 inclusive: 1024 and 65535 are both rejected.
		if(port>1024&&port<=65534){
			config.getSettings().getPortSettings().setLocalPort(port);
			config.getSettings().save();
		} else throw new CommandExecutionException(1, "Port must be between 1024 and 65534");
	}
}
