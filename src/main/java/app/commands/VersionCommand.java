/*
 * Reports the application version; the message reply carries the version string, compilation name,
 * version, the owner's current registration level and the constant 1, while the text form prints
 * only the string.
 */
package app.commands;

import com.lanladex.api.ApiMessage;

import java.io.PrintStream;

import command.TextCommand;

class VersionCommand extends TextCommand {

	final ApiCommands owner;

	VersionCommand(ApiCommands owner, String key){
		super(key);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage command) {
		// The level shows the client which registration stages have run, from -2 up to 1.
		return new ApiMessage(getVersionString(), owner.applicationInfo.getCompilationName(), owner.applicationInfo.getVersion(), owner.level,
				1);
	}
	
	@Override
	public void executeOld(PrintStream out, String[] args) {
		out.println(getVersionString());
	}

	private String getVersionString() {
		// The result looks like "Lanladex " + compilation name + " v" + version.
		return "Lanladex " + owner.applicationInfo.getCompilationName() + " v" + owner.applicationInfo.getVersion();
	}
}
