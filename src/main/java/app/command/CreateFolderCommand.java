/*
 * Creates a named child folder under an existing folder path for a given session id. It resolves
 * the path through ItemModel, loads the container and asks it to create the child. Each checked
 * failure is wrapped in a CommandException, and success returns an empty reply.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.ContainerItem;

import command.Command;

class CreateFolderCommand extends Command {
	final ItemCommands owner;

	CreateFolderCommand(ItemCommands commander, final String name) {
		super(name);
		owner = commander;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionId = (Integer) request.getItem(1);
		// The returned value is discarded; only the effects of the call matter here.
		owner.session.getSession(sessionId);

		// Item 2 is the parent folder's path and item 3 is the name of the new folder.
		String currentPath = (String) request.getItem(2);
		String newName = (String) request.getItem(3);

		try
		{
			ContainerItem item = (ContainerItem)ItemModel.getInstance().getItemByPath(new FilePath(currentPath), false);
			// The folder is loaded before createChild is called with the new name.
			item.getLoggedInContainer(0);
			item.createChild(newName);
			return new ApiMessage();
		}
		catch (InvalidFileNameException e) {
			throw new CommandException(e);
		}
		catch (ItemEmptyException e) {
			throw new CommandException(e);
		}
		catch (TransactionExecutionException e) {
			throw new CommandException(e);
		}
		catch (InterruptedException e) {
			// The interrupt flag is set again, so code above this command still sees the
			// interruption.
			Thread.currentThread().interrupt();
			throw new CommandException(e);
		}		
	}

}
