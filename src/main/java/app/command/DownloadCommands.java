/*
 * Registers the four download commands under their API names, each built with this set as owner so
 * it can reach the session commands given to the constructor.
 */
package app.command;

import app.commands.CommandSet;
import command.Command;

public class DownloadCommands extends CommandSet {

	protected final SessionCommands session;

	public DownloadCommands(SessionCommands session) {
		this.session = session;
	}

	/**
	 * Note the mapping: "requestDownload" runs StartDownloadCommand and "downloadStatus" runs
	 * GetDownloadProgressCommand.
	 */
	protected void initCommands() {
		getCommands().add(newRequestDownloadCommand());
		getCommands().add(newDownloadStatusCommand());
		getCommands().add(newCancelDownloadCommand());
		getCommands().add(newListDownloadsCommand());
	}

	private Command newRequestDownloadCommand() {
		return new StartDownloadCommand(this, "requestDownload");
	}

	private Command newDownloadStatusCommand() {
		return new GetDownloadProgressCommand(this, "downloadStatus");
	}

	private Command newCancelDownloadCommand() {
		return new CancelDownloadCommand(this, "cancelDownload");
	}

	private Command newListDownloadsCommand() {
		return new ListDownloadsCommand(this, "listDownloads");
	}
}
