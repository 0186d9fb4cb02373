package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;

import command.Command;

/**
 * Records that a backup has completed now: items session id and identifier of the backup folder.
 */
class NotifyBackupCompletedCommand extends Command {

	final BackupCommands owner;

	NotifyBackupCompletedCommand(BackupCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		String folder = (String) request.getItem(2);

		owner.session.getSession(sessionID);

		try {
			BackupCommands.findFolder(folder).updateTimestampNow();
			return new ApiMessage();
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (TransactionExecutionException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		}
	}
}
