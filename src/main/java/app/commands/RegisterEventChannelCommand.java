/*
 * Registers an event channel at an address and port, taken from message items 1 and 2, on the
 * command's own event handler.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import java.io.IOException;

import command.Command;

class RegisterEventChannelCommand extends Command {

	final ApiCommands owner;

	RegisterEventChannelCommand(ApiCommands owner, String key) {
		super(key);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage command)
	throws CommandExecutionException {		
		String address = (String)command.getItem(1);
		// A missing port throws NullPointerException on unboxing, before the try block.
		int port = (Integer)command.getItem(2);
		try {
			command.getEventHandler().registerEventChannel(address, port);
		} catch (IOException e) {
			// I/O failures become error code 1.
			throw new CommandExecutionException(1, e);
		}
		return new ApiMessage();
	}
	
}
