package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.NotAFolderException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

import command.Command;

import java.util.ArrayList;

/**
 * Lists a folder: items session id, folder path, first index and largest count; the answer holds
 * name and directory flag of each child in the range. A path that is no folder gives code 108.
 */
class ListChildrenCommand extends Command {

	final ListingCommands owner;

	ListChildrenCommand(ListingCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		String path = (String) request.getItem(2);
		int startNo = (Integer) request.getItem(3);
		int maxCount = (Integer) request.getItem(4);

		owner.session.getSession(sessionID);

		try {
			BaseItem folder = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			if (!(folder instanceof ContainerItem))
				throw new CommandException(new NotAFolderException());
			ContainerItem container = (ContainerItem) folder;
			ArrayList<BaseItem> items = container.getChildItems(container.isFolder());

			// paged as the root listings
			int currentCount = Math.max(Math.min(items.size() - startNo, maxCount), 0);
			ArrayList<Object> v = new ArrayList<Object>(currentCount * 2);
			for (int i = 0; i < currentCount; i++) {
				BaseItem item = items.get(startNo + i);
				v.add(item.getNameData().getName());
				v.add(!item.getKey().isFileType());
			}
			return new ApiMessage(v.toArray());
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		}
	}
}
