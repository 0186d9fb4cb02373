/*
 * Text command that calls ApplicationManager.shutdown; it ignores its arguments and prints
 * nothing.
 */
package app.commands;

import java.io.PrintStream;

import command.TextCommand;
import com.lanladex.application.ApplicationManager;

class ShutdownCommand extends TextCommand {

	final ApiCommands owner;

	ShutdownCommand(ApiCommands apiCommands) {
		super();
		this.owner = apiCommands;
	}

	@Override
	public void executeOld(PrintStream out, String[] args) {
		ApplicationManager.shutdown();
	}

}
