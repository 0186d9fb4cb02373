package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import command.Command;

import java.util.Calendar;

/**
 * Answers the time (Long, ms) of the last completed backup of a backup folder, or -1 if it has
 * none: items session id and identifier of the backup folder.
 */
class GetLastBackupDateCommand extends Command {

	final BackupCommands owner;

	GetLastBackupDateCommand(BackupCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		String folder = (String) request.getItem(2);

		owner.session.getSession(sessionID);

		Calendar time = BackupCommands.findFolder(folder).getTimestamp();
		return new ApiMessage(time == null ? -1L : time.getTimeInMillis());
	}
}
