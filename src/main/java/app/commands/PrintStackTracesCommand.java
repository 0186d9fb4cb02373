/*
 * Text-only command that prints the thread stack dump from ErrorReporter to the given stream; its
 * arguments are ignored.
 */
package app.commands;

import java.io.PrintStream;

import app.logging.ErrorReporter;
import command.TextCommand;

class PrintStackTracesCommand extends TextCommand {

	final ApiCommands owner;

	PrintStackTracesCommand(ApiCommands owner){
		super();
		this.owner = owner;
	}

	@Override
	public void executeOld(PrintStream out, String[] args) {
		out.println(ErrorReporter.dumpThreadStacks(true));
	}
	
}
