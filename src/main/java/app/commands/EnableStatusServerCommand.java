/*
 * Turns the status server on at a given address and port: the settings endpoint is updated in
 * place, saved, and started when network services are initialised. The message form takes items 1
 * and 2; the text form checks its two arguments and prints usage help on any error.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import app.net.NetworkServices;
import app.net.settings.EndpointSettings;
import app.settings2.SettingsContext;
import command.TextCommand;

class EnableStatusServerCommand extends TextCommand {

	final ApiCommands owner;

	private final SettingsContext config;

	EnableStatusServerCommand(ApiCommands owner, SettingsContext config) {
		super();
		this.owner = owner;
		this.config = config;
	}

	@Override
	public ApiMessage execute(ApiMessage command)
	throws CommandExecutionException {
		try {
			// A wrong item type throws ClassCastException, and a null port throws
			// NullPointerException on unboxing; neither is caught here.
			configure((String)command.getItem(1),
					(Integer)command.getItem(2));
			return new ApiMessage();
		} catch (IOException e) {
			throw new CommandExecutionException(e);
		}
	}

	private void configure(String address, int port) throws IOException {
		final EndpointSettings newEndpoint = config.getSettings().getStatusServerSettings();
		newEndpoint.setHost(address);
		newEndpoint.setPort(port);
		newEndpoint.setEnabled(true);
		config.getSettings().save();
		// Before initialisation the saved settings alone carry the change.
		if(NetworkServices.isInitialized()){
			NetworkServices.getStatusServer().start(newEndpoint);
		}
	}	

	@Override
	public void executeOld(PrintStream out, String[] args) {
		if(args.length<2){		
			printUsage(out);
		}
		else {
			try{
				// The lookup result is discarded; it only rejects addresses that cannot be
				// resolved, which throws UnknownHostException, an IOException.
				InetAddress.getByName(args[0]);
				int port = Integer.parseInt(args[1]);
				configure(args[0], port);
				out.println("Status server configured to listen on "
						+ args[0] + ":" + port + ")");
			}
			catch(IOException | NumberFormatException e){
				printUsage(out);
			}

		}

	}

	private void printUsage(PrintStream out) {
		out.println("Usage: enableStatusServer " +
		"ADDRESS PORT");
		try {
			out.println("ADDRESS must be a valid IP, e.g. 127.0.0.1 (for local access " +
			"only), " + InetAddress.getLocalHost().toString() +
			"(for LAN access) or your public ip");
		} catch (UnknownHostException e) {}
	}

}
