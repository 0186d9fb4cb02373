package app.command;

import app.transaction4.ApiItemBindTransaction;
import com.lanladex.api.ApiItem;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.BaseItem;

import command.Command;

/**
 * Writes a structured field of an item: items session id, path, key and value (a Boolean, Byte,
 * Integer, Long or String; null removes the field).
 */
class SetFieldCommand extends Command {

	final MetadataCommandGroup owner;

	SetFieldCommand(MetadataCommandGroup owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		String path = (String) request.getItem(2);
		String key = (String) request.getItem(3);
		Object value = request.getItem(4);

		owner.session.getSession(sessionID);

		try {
			BaseItem item = ItemModel.getInstance().getItemByPath(new FilePath(path), false);
			KeyKey element = item.getKeyKey();
			ApiItemBindTransaction transaction = new ApiItemBindTransaction(element.user, element.elem, key,
					value == null ? null : new ApiItem(value));
			transaction.enqueueAndWait();
			return new ApiMessage();
		} catch (InvalidFileNameException ex) {
			throw new CommandException(ex);
		} catch (ItemEmptyException ex) {
			throw new CommandException(ex);
		} catch (TransactionExecutionException ex) {
			throw new CommandException(ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new CommandException(ex);
		}
	}
}
