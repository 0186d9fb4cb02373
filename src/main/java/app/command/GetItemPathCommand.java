/*
 * Resolves the path at request index 2 to an item and replies with the string form of that item's
 * link key. The session given at index 1 is looked up first.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;

import command.Command;

// 返回此文件或者目录的链接键
class GetItemPathCommand extends Command {
	// 父对象
	final ItemCommands owner;

	GetItemPathCommand(ItemCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = ((Integer)request.getItem(1)).intValue();
		String path = (String)request.getItem(2);

		Session s = owner.session.getSession(sessionID);

		try {
			BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			// The reply holds exactly one string, toString of getLinkKey, for both files and
			// directories.
			return new ApiMessage(item.getLinkKey().toString());
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			// Keep the thread's interrupt status set before converting the interruption into a
			// CommandException, so callers on this thread can still observe it.
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		}
	}
}
