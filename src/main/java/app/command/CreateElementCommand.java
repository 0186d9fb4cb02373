package app.command;

import app.element.FolderElement2;
import application.ClientApplication;
import app.transactions.CreateFileTransaction;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.NotAFolderException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

import command.Command;

import java.io.File;

/**
 * Creates a backup folder of a local folder: items session id, path of the remote folder to hold
 * it, local folder and name. The answer is the identifier of the new backup folder.
 */
class CreateElementCommand extends Command {

	final BackupCommands owner;

	CreateElementCommand(BackupCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		String parentPath = (String) request.getItem(2);
		String localPath = (String) request.getItem(3);
		String name = (String) request.getItem(4);

		owner.session.getSession(sessionID);

		try {
			BaseItem parent = ItemModel.getInstance().getItemByPath(new FilePath(parentPath), false);
			if (!(parent instanceof ContainerItem))
				throw new CommandException(new NotAFolderException());
			CreateFileTransaction transaction = new CreateFileTransaction((FolderElement2) parent.getElement(),
					new File(localPath), new NodeName(name));
			transaction.enqueueAndWait();
			ClientApplication.getInstance().getModel().getItemStore().addToKeyTable(transaction.getCreatedKey());
			return new ApiMessage(transaction.getCreatedKey().toIdentifierString());
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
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
