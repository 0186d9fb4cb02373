/*
 * Pages through the root item's children, taken from getChildItemList, using the start position at
 * request index 2 and the page size at index 3. The reply is a flat array of name and
 * directory-flag pairs.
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
 * 获得根目录下文件和目录对象列表
 */
class ListRootItemsCommand extends Command {
	// 父操作对象
	final ListingCommands owner;

	ListRootItemsCommand(ListingCommands owner, final String name) {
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
			ArrayList<BaseItem> items = rootItem.getChildItemList();

			// The count is bounded below by 0 and above by maxCount. With 4 children, start 1 and
			// max 10, min(3, 10) gives 3 items. With start 6, the result is 0 items and an empty
			// array.
			int currentCount = Math.max(Math.min(items.size() - startNo, maxCount), 0);
			ArrayList<Object> v = new ArrayList<Object>(currentCount);
			for (int i = 0; i < currentCount; i++) {
				BaseItem item = items.get(startNo + i);
				// Each child on the page is passed through getLoggedInContainer(0) before its name
				// and key are read.
				item.getLoggedInContainer(0);
				v.add(item.getNameData().getName());
				v.add( !item.getKey().isFileType() );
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
