/*
 * Moves the item at a path to the bin for a given session id. It resolves the path and refuses a
 * folder whose isLimitReached check is true. It then asks the parent item to delete the item with
 * the MOVE_TO_BIN type and the time from ClockSync. Every checked failure is wrapped in a
 * CommandException, and success returns an empty reply.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.FolderNotEmptyException;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.FolderItem2;
import com.lanladex.service.model.item.util.EDeleteType;

import command.Command;
import wrappers.KeyWrapper;

class DeleteItemCommand extends Command {
	final ItemCommands owner;

	DeleteItemCommand(ItemCommands commander, final String name) {
		super(name);
		owner = commander;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionId = (Integer) request.getItem(1);
		owner.session.getSession(sessionId);

		String fileName = (String) request.getItem(2);

		BaseItem item;
		try
		{
			item = ItemModel.getInstance().getItemByPath(new FilePath(fileName), false);
			// Any item whose key is not a file type is treated as a FolderItem2 and checked. Files
			// skip the check and go straight to deletion.
			if (!(item.getKey().isFileType()) && ((FolderItem2) item).isLimitReached())
				throw new CommandException(new FolderNotEmptyException());
			
			// The deletion goes through the parent item, with the target wrapped in a KeyWrapper
			// and a fresh ProgressAdapter that is not kept afterwards.
			item.getParentItem().deleteItems(new ProgressAdapter(),
					EDeleteType.MOVE_TO_BIN, ClockSync.getTimeMillis(), new KeyWrapper(item));

			return new ApiMessage();
		}
		catch (ItemEmptyException ee)
		{
			throw new CommandException(ee);
		}
		catch (InterruptedException ie)
		{
			// The interrupt flag is set again before the exception is wrapped.
			Thread.currentThread().interrupt();
			throw new CommandException(ie);
		}
		catch (InvalidFileNameException e) {
			throw new CommandException(e);
		}
		catch (TaskAbortedException e) {
			throw new CommandException(e);
		}
		catch (TransactionExecutionException e) {
			throw new CommandException(e);
		}
		catch (PatienceOverException e) {
			throw new CommandException(e);
		}
	}
}
