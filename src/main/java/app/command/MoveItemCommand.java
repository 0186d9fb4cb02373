/*
 * Moves or renames one item. It resolves the destination container and optional new name the same
 * way the copy command does. It then compares that container with the item's current parent. The
 * same parent means a rename through a link task; a different parent means a drop in MOVE mode. A
 * silently aborted transaction gets an empty reply, just like success, and other failures become a
 * CommandException.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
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
 * 移动文件夹/文件
 */
class MoveItemCommand extends Command {
	// 父对象
	final ItemCommands owner;

	MoveItemCommand(ItemCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = ((Integer)request.getItem(1)).intValue();
		String path = (String)request.getItem(2);			// 原路径(目录或文件)
		String targetPath = (String)request.getItem(3);		// 目标路径(目录或文件)

		owner.session.getSession(sessionID);

		try {
			BaseItem baseItem = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			// drop takes an array of wrappers, so the single source item is wrapped in a
			// one-element array.
			ItemWrapper[] itemWrappers = new ItemWrapper[] { new KeyWrapper(baseItem) };
			
			// names stays null when the target is an existing container, so the moved item is
			// given no new name.
			FileName[] names = null;

			ContainerItem ci = null;
			FilePath targetPathObject = new FilePath( targetPath );
			try {
				BaseItem targetItem = ItemModel.getInstance().getItemByPath(targetPathObject, false);
				// An existing file as target supplies its name, and its parent becomes the
				// container. "/a/b.txt" gives names = {b.txt} and ci = "/a".
				if (targetItem instanceof FileItem ) {
					names = new FileName[] {targetPathObject.getLastName() };
					ci = targetItem.getParentItem();
				} else {
					ci = (ContainerItem) targetItem;	
				}
			} catch (ItemEmptyException ex) {
				// Handles a target that does not exist. For "/b/new" the name is new and ci is
				// "/b". If "/b" is missing too, the outer handler turns that into a
				// CommandException.
				names = new FileName[] {targetPathObject.getLastName() };	
				targetPathObject.removeLast();	// 去掉末级名称，取其父目录
				ci =  (ContainerItem) (ItemModel.getInstance().getItemByPath(targetPathObject, false));
			}

			// == compares object identity, so the rename branch runs only when both lookups return
			// the same container instance. Moving "/a/x" to a missing "/a/y" renames x to y.
			// Moving it to an existing folder "/b" drops it there.
			if(baseItem.getParentItem() == ci) {	// 重命名
				if (names != null) {	// names 为空表示目标即为当前所在目录，无需操作
					baseItem.getParentItem().createLinkTask(baseItem, names[0]).execute();
				}
			} else {
				ci.drop(
						new DefaultTransactionHandler(
							new DefaultDecisionPolicy()
						),
						EDropType.MOVE ,
						new ProgressAdapter(),
						names,
						itemWrappers
				);
			} 
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			// Restore the interrupt flag before wrapping, so the interruption remains visible to
			// the caller's thread.
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		} catch (TransactionSilentAbortException ex) {
			// A silent abort is answered with the same empty reply as a successful move, so the
			// client cannot tell the two apart.
			return new ApiMessage();
		} catch (TransactionExecutionException ex) {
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
