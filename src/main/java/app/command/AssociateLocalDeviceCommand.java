package app.command;

import app.transaction4.FileTransaction;
import application.ClientApplication;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import command.Command;

import java.io.File;

/**
 * Ties a backup folder to a local folder of this machine: items session id, identifier of the
 * backup folder and the local folder.
 */
class AssociateLocalDeviceCommand extends Command {

	final BackupCommands owner;

	AssociateLocalDeviceCommand(BackupCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		KeyKey folder = BackupCommands.parseKey((String) request.getItem(2));
		String localPath = (String) request.getItem(3);

		owner.session.getSession(sessionID);

		try {
			FileTransaction transaction = new FileTransaction(folder, new File(localPath));
			transaction.enqueueAndWait();
			ClientApplication.getInstance().getModel().getItemStore().addToKeyTable(folder);
			return new ApiMessage();
		} catch (FeedbackException ex) {
			throw new CommandException(ex);
		} catch (TransactionExecutionException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		}
	}
}
