/*
 * Returns a fixed-layout array of details for one item. The slots are: directory flag, a link flag
 * that is always false, last-modified time, then size, a second size, cached size, and hash. Files
 * and directories both fill the same seven slots, so a client can read by position without
 * checking the type first.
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
import com.lanladex.service.model.item.obtained.ContainerItem;
import com.lanladex.service.model.item.obtained.FileItem;

import app.job.AbstractJob2;
import command.Command;

import java.util.ArrayList;

/**
 * 获得文件详细信息的命令
 */
class ItemInfoCommand extends Command {
	// 父操作对象
	final ListingCommands owner;

	ItemInfoCommand(ListingCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		String path = (String) request.getItem(2);

		owner.session.getSession(sessionID);

		try {
			BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			item.getLoggedInContainer(0);

			ArrayList<Object> v = new ArrayList<Object>();
			v.add(!item.getKey().isFileType()); // direct
			v.add(false);	//link
			v.add(item.getLastModified());		//lastModified
			if (item.getKey().isFileType()) {
				FileItem fileItem = (FileItem)item;
				long ss = fileItem.getSize();
				v.add(ss); //size
				
				// For an allowed file the second size equals the full size. Otherwise it reports
				// the bytes done by the content cache's primary job, for example 4096 of 10000, or
				// 0 when there is no primary job.
				if(fileItem.isAllowed()) {
					v.add(ss);
				} else {
					AbstractJob2 aCache = fileItem.getOrCreateContentCache().getPrimaryJob();
					if( aCache != null ) {
						v.add(aCache.getBytesDone());
					} else {
						v.add(new Long(0));
					}
				}
				
				// The cached size and the content hash are read only for files. Directories get
				// placeholder values in these slots.
				v.add(fileItem.getOrCreateContentCache().getCachedSize()); // cachesize
				v.add(fileItem.getContentHash().toString());
			} else {
				// For a directory the child count fills all three size slots and the hash is an
				// empty string. A folder with 3 children yields 3, 3, 3, "".
				long size = ((ContainerItem)item).getChildCount();
				v.add(size); //size
				v.add(size); //uploadingSize
				v.add(size); //cacheSize
				v.add(""); //md5
			}

			return new ApiMessage(v.toArray());
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			// Re-set the interrupt flag before wrapping, so the interruption is not lost for the
			// calling thread.
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		}
	}
}
