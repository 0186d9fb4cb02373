package app.command;

import com.lanladex.api.ApiItem;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.MetadataNotSetException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;

import command.Command;

/**
 * Reads a structured field of an item: items session id, path and key. The answer is the field's
 * value; a key without a value gives code 111.
 */
class GetFieldCommand extends Command {

	final MetadataCommandGroup owner;

	GetFieldCommand(MetadataCommandGroup owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		String path = (String) request.getItem(2);
		String key = (String) request.getItem(3);

		owner.session.getSession(sessionID);

		try {
			BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			ApiItem field = item.getField(key);
			if (field == null)
				throw new CommandException(new MetadataNotSetException());
			return new ApiMessage(field.getValue());
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		}
	}
}
