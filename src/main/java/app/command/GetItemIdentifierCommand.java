/*
 * Resolves the path at request index 2 to an item and replies with the identifier string of its
 * key. The session given at index 1 is looked up first.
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

// 返回此文件或者目录的ID
class GetItemIdentifierCommand extends Command {
	// 父对象
	final ItemCommands owner;

	GetItemIdentifierCommand(ItemCommands owner, final String name) {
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
			// The reply is built from getKeyKey and its toIdentifierString form, not from getKey
			// or toString.
			return new ApiMessage(item.getKeyKey().toIdentifierString());
		} catch (ItemEmptyException ex) {
			// A path that resolves to no item, or an invalid file name, becomes a
			// CommandException. Here absence is an error, whereas the existence check answers
			// false.
			throw new CommandException(ex);
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		}
	}
}
