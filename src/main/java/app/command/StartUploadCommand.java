/*
 * Starts an upload of a local file (argument 2) into a remote folder path (argument 3) for the
 * session given by argument 1, returning the new task id.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.ContainerItem;
import command.Command;

class StartUploadCommand extends Command {

	final UploadCommandSet owner;

	StartUploadCommand(UploadCommandSet owner, String name) {
		super(name);
		this.owner = owner;
	}

	public ApiMessage execute(ApiMessage args) throws CommandExecutionException {

		int sessionId = (Integer) args.getItem(1);
		// The session is checked before the path is resolved, so an unknown session fails without
		// touching the item model.
		Session session = owner.context.getSession(sessionId);

		String localFile = (String) args.getItem(2);
		String remoteFolder = (String) args.getItem(3);

		try {
			ContainerItem ent = (ContainerItem) ItemModel.getInstance().getItemByPath(
					new FilePath(remoteFolder), false);

			FileUploadTask task = new FileUploadTask(owner, session, args, ent, localFile);
			session.addTask(task);

			// The id is valid only after addTask, which assigns it.
			return new ApiMessage(task.getId());

		} catch (InvalidFileNameException e) {
			throw new CommandException(e);
		} catch (ItemEmptyException e) {
			throw new CommandException(e);
		}
	}
}
