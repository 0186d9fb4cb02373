/*
 * Registers seven listing and cache commands under their API names, each built with this set as
 * owner so it can reach the session commands passed to the constructor.
 */
package app.command;

import app.commands.CommandSet;
import command.Command;

public class ListingCommands extends CommandSet {

	protected final SessionCommands session;

	public ListingCommands(SessionCommands session) {
		this.session = session;

	}

	/**
	 * Several API names differ from their classes: "listFriends" runs ListAltItemsCommand,
	 * "listGroups" ListRootItemsCommand, "getAttributes" ItemInfoCommand and "changeDate"
	 * SetLastModifiedCommand.
	 */
	protected void initCommands() {
		getCommands().add(newListChildrenCommand());
		getCommands().add(newListFriendsCommand());
		getCommands().add(newListGroupsCommand());
		getCommands().add(newGetAttributesCommand());
		getCommands().add(newChangeDateCommand());
		getCommands().add(newClearCacheCommand());
		getCommands().add(newSetCacheSizeCommand());
	}

	private Command newListChildrenCommand() {
		return new ListChildrenCommand(this, "listChildren");
	}

	private Command newListFriendsCommand() {
		return new ListAltItemsCommand(this, "listFriends");
	}

	private Command newListGroupsCommand() {
		return new ListRootItemsCommand(this, "listGroups");
	}

	private Command newGetAttributesCommand() {
		return new ItemInfoCommand(this, "getAttributes");
	}

	private Command newChangeDateCommand() {
		return new SetLastModifiedCommand(this, "changeDate");
	}

	private Command newClearCacheCommand() {
		return new ClearCacheCommand(this, "clearCache");
	}

	private Command newSetCacheSizeCommand() {
		return new SetCacheSizeCommand(this, "setCacheSize");
	}
}
