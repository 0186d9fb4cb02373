/*
 * Returns an empty reply, letting a client check that the API answers.
 */
package app.commands;

import com.lanladex.api.ApiMessage;

import command.Command;

class HelloCommand extends Command {

	final ApiCommands owner;

	HelloCommand(ApiCommands owner, String key){
		super(key);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage command) {
		return new ApiMessage();
	}
}
