/*
 * Registers nine item commands under their API names; each is built with this set as owner, and
 * the set keeps the session commands passed to its constructor.
 */
package app.command;

import app.commands.CommandSet;
import command.Command;

public class ItemCommands extends CommandSet {

	protected final SessionCommands session;

	public ItemCommands(SessionCommands session) {
		this.session = session;

	}

	/**
	 * Registration follows the call order here, so getItemPath is added after getItemIdentifier
	 * although its factory method is declared first.
	 */
	protected void initCommands() {
		getCommands().add(newCreateFolderCommand());
		getCommands().add(newDeleteItemCommand());
		getCommands().add(newMoveItemCommand());
		getCommands().add(newRenameItemCommand());
		getCommands().add(newCopyItemCommand());
		getCommands().add(newExistsCommand());
		getCommands().add(newGetItemUrlCommand());
		getCommands().add(newGetItemIdentifierCommand());

		getCommands().add(newGetItemPathCommand());

	}

	private Command newCreateFolderCommand() {
		return new CreateFolderCommand(this, "createFolder");
	}

	private Command newDeleteItemCommand() {
		return new DeleteItemCommand(this, "deleteItem");
	}

	private Command newMoveItemCommand() {
		return new MoveItemCommand(this, "moveItem");
	}

	private Command newRenameItemCommand() {
		return new RenameItemCommand(this, "renameItem");
	}

	private Command newCopyItemCommand() {
		return new CopyItemCommand(this, "copyItem");
	}

	private Command newExistsCommand() {
		// The API name "exists" is served by CheckItemExistsCommand.
		return new CheckItemExistsCommand(this, "exists");
	}

	private Command newGetItemUrlCommand() {
		return new GetItemUrlCommand(this, "getItemUrl");
	}

	private Command newGetItemPathCommand() {
		return new GetItemPathCommand(this, "getItemPath");
	}

	private Command newGetItemIdentifierCommand() {
		return new GetItemIdentifierCommand(this, "getItemIdentifier");
	}
}
