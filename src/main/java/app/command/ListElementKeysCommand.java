package app.command;

import app.backup.KeyKeyList;
import application.ClientApplication;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.common.domain.KeyKey;

import command.Command;

/**
 * Lists the backup folders of this machine (the key table of the backup manager): item session id;
 * the answer holds the identifier of each folder.
 */
class ListElementKeysCommand extends Command {

	final BackupCommands owner;

	ListElementKeysCommand(BackupCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		owner.session.getSession(sessionID);

		KeyKeyList table = ClientApplication.getInstance().getModel().getItemStore().getKeyTable();
		if (table == null)
			return new ApiMessage();
		KeyKey[] keys = table.getKeys();
		Object[] result = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
			result[i] = keys[i].toIdentifierString();
		return new ApiMessage(result);
	}
}
