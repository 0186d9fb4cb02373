/*
 * Pages through the children of the root item, taken from getChildItems. Request index 2 is the
 * start position and index 3 the page size. The reply is a flat array alternating name and
 * directory flag, two entries per child.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.RootItem;

import command.Command;

import java.util.ArrayList;

/**
 * 列出根目录下面的文件和目录
 */
class ListAltItemsCommand extends Command {
	// 父操作对象
	final ListingCommands owner;

	ListAltItemsCommand(ListingCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		int startNo = (Integer) request.getItem(2);
		int maxCount = (Integer) request.getItem(3);

		owner.session.getSession(sessionID);

		try {
			RootItem rootItem = ItemModel.getRootItem();
			rootItem.getLoggedInContainer(0);
			ArrayList<BaseItem> items = rootItem.getChildItems();

			// The page length is clamped to the range 0 to maxCount. With 10 children, start 8 and
			// max 5, min(2, 5) gives 2 items. With start 12, max(-2, 0) gives 0 items and an empty
			// reply.
			int currentCount = Math.max(Math.min(items.size() - startNo, maxCount), 0);
			ArrayList<Object> v = new ArrayList<Object>(currentCount);
			for (int i = 0; i < currentCount; i++) {
				BaseItem item = items.get(startNo + i);
				// Each child goes through getLoggedInContainer(0) before its name is read,
				// matching the call made on the root above.
				item.getLoggedInContainer(0);
				v.add(item.getNameData().getName ());
				v.add( !item.getKey().isFileType () );
			}
			return new ApiMessage(v.toArray());
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		}
	}
}
