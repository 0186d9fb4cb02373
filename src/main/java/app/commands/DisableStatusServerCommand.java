/*
 * Turns the status server off: clears the enabled flag, saves settings and stops the running
 * server when network services are initialised; the message and text entry points share this path.
 */
package app.commands;

import com.lanladex.api.ApiMessage;

import java.io.PrintStream;

import app.net.NetworkServices;
import app.settings2.SettingsContext;
import command.TextCommand;

class DisableStatusServerCommand extends TextCommand {

	final ApiCommands owner;

	private final SettingsContext config;

	DisableStatusServerCommand(ApiCommands owner, SettingsContext config) {
		super();
		this.owner = owner;
		this.config = config;
	}

	@Override
	public ApiMessage execute(ApiMessage command) {
		enable();
		return new ApiMessage();
	}	

	/**
	 * Despite its name this sets enabled to false; the flag is saved before stopping, so the
	 * server stays off after a restart even if network services are not up yet.
	 */
	private void enable() {
		config.getSettings().getStatusServerSettings().setEnabled(false);
		config.getSettings().save();
		if(NetworkServices.isInitialized()){
			NetworkServices.getStatusServer().stop();
		}
	}

	@Override
	public void executeOld(PrintStream out, String[] args) {
		enable();
		out.println("Stopped status server frontend.");
	}

}
