/*
 * Renames an item in place. It resolves the path at request index 2, builds a FileName from the
 * new name at index 3, and executes a link task on the item's parent with that name. There is no
 * destination lookup, so the item stays in its current directory.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;

import command.Command;

/**
 * 修改文件夹/文件名
 */
class RenameItemCommand extends Command {
	// 父对象
	final ItemCommands owner;

	RenameItemCommand(ItemCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = ((Integer)request.getItem(1)).intValue();
		String path = (String)request.getItem(2);					// 原路径(目录或文件)
		String targetPreName = (String)request.getItem(3);		// 新名称
		Session s = owner.session.getSession(sessionID);

		try {
			BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			// The new name is a single FileName, not a path. The path or the name can raise
			// InvalidFileNameException, and a failed link task raises
			// TransactionExecutionException; both are wrapped below.
			item.getParentItem().createLinkTask(item, new FileName(targetPreName)).execute();
			return new ApiMessage();
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			// Keep the thread's interrupt status set before reporting the interruption as a
			// CommandException.
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		} catch (TransactionExecutionException ex) {
			throw new CommandException(ex);
		}
	}
}
