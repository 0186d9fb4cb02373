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

/**
 * 判断是否存在指定目录或文件
 */
class CheckItemExistsCommand extends Command {
	// 父对象
	final ItemCommands owner;

	CheckItemExistsCommand(ItemCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = ((Integer)request.getItem(1)).intValue();
		String path = (String)request.getItem(2);
		
		Session s = owner.session.getSession(sessionID);

		// A missing item and an invalid path both answer (false, false) instead of an error. The
		// second value is true for directories.
		try {
			BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			return new ApiMessage(true,!item.getKey().isFileType ());	//return itemExists=true and direct
		} catch (ItemEmptyException ex) {
			return new ApiMessage(false,false);
		} catch (InvalidFileNameException ex) {
			return new ApiMessage(false,false);
		}
	}
}
