package app.command;

import app.commands.CommandSet;
import command.Command;

/**
 * The commands that read and write an item's structured fields (metadata): getMetadata answers the
 * value stored under a key, setMetadata stores a value under a key (a null value removes it).
 */
public class MetadataCommandGroup extends CommandSet {

	protected final SessionCommands session;

	public MetadataCommandGroup(SessionCommands session) {
		this.session = session;
	}

	protected void initCommands() {
		getCommands().add(newGetMetadataCommand());
		getCommands().add(newSetMetadataCommand());
	}

	private Command newGetMetadataCommand() {
		return new GetFieldCommand(this, "getMetadata");
	}

	private Command newSetMetadataCommand() {
		return new SetFieldCommand(this, "setMetadata");
	}
}
