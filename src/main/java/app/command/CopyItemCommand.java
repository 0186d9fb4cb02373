/*
 * Copies one item to a target path. It resolves the source, picks a destination container and an
 * optional new name, and hands both to the container's drop operation in COPY mode. The target
 * decides the shape of the copy. An existing directory receives the item under its own name. An
 * existing file, or a path that does not exist, supplies its last segment as the new name and its
 * parent as the container. Each checked failure is rethrown as a CommandException, and an empty
 * reply means success.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.transactions.helper.DefaultDecisionPolicy;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.helper.EDropType;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;
import com.lanladex.service.model.item.obtained.FileItem;

import command.Command;
import wrappers.ItemWrapper;
import wrappers.KeyWrapper;

/**
 * 复制项目
 */
class CopyItemCommand extends Command {
	// 父对象
	final ItemCommands owner;

	CopyItemCommand(ItemCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = ((Integer)request.getItem(1)).intValue();
		String path = (String)request.getItem(2);		// 原路径
		String targetPath = (String)request.getItem(3);	// 目标路径

		Session s = owner.session.getSession(sessionID);

		try {
			BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			// The source goes into a one-element array because drop takes an array of item
			// wrappers.
			ItemWrapper[] itemWrappers = new ItemWrapper[] { new KeyWrapper( item) };

			// names stays null when the target is an existing container, so drop is given no
			// replacement name.
			FileName[] names = null;

			ContainerItem ci = null;
			FilePath targetPathObject = new FilePath( targetPath );
			try {
				BaseItem targetItem  = ItemModel.getInstance().getItemByPath(targetPathObject, false);
				// Example: copying to "/a/b.txt" when b.txt exists gives names = {b.txt} and
				// container "/a".
				if (targetItem instanceof FileItem ) {
					names = new FileName[] {targetPathObject.getLastName() };
					ci = targetItem.getParentItem();
				} else {
					ci = (ContainerItem) targetItem;	
				}
			} catch (ItemEmptyException ex) {
				// Reached when the target does not exist. For "/a/new.txt" the name becomes
				// new.txt and the path is trimmed to "/a". If "/a" is missing as well, the outer
				// handler turns that into a CommandException.
				names = new FileName[] {targetPathObject.getLastName() };	
				targetPathObject.removeLast();	// 去掉末级名称，取其父目录
				ci =  (ContainerItem) (ItemModel.getInstance().getItemByPath(targetPathObject, false));
			}
			
			ci.drop(
				new DefaultTransactionHandler(
					new DefaultDecisionPolicy()
				),
				EDropType.COPY ,
				new ProgressAdapter(),
				names,
				itemWrappers);
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			// Restore the interrupt flag before wrapping, so code higher up on this thread can
			// still see the interruption.
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		} catch (TaskAbortedException ex) {
			throw new CommandException(ex);
		} catch (QuotaExceededException ex) {
			throw new CommandException(ex);
		} catch (FeedbackException ex) {
			throw new CommandException(ex);
		}

		return new ApiMessage();
	}
}
