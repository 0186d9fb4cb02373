/*
 * Reports three storage figures as Longs: the total capacity and used space from the current
 * user's quota, then the size of the current user's target item. If the user is not logged in, the
 * command reports SessionNotOpenedException instead.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.SessionNotOpenedException;
import com.lanladex.domain.identity.users.Quota;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.NotLoggedInModelException;

import application.ClientApplication;
import command.Command;

class GetQuotaCommand extends Command {
	final SessionCommands owner;

	GetQuotaCommand(SessionCommands commander, final String name) {
		super(name);
		owner = commander;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionId = (Integer) request.getItem(1);
		// The session returned here is not used; only the lookup by id is needed.
		owner.getSession(sessionId);

		try
		{
			Quota quota = ClientApplication.getNetworkHandler().getCurrentUser().getQuota();

			Long totalCapacity = Long.valueOf(quota.getTotalCapacity());
			Long usedSpace = Long.valueOf(quota.getUsedSpace());
			Long currentDirSize = null;
			try
			{
				currentDirSize = Long.valueOf(ItemModel.getCurrentUserInfo().getTargetItem().getSizeInfo().getSize());
			}
			catch (ItemEmptyException ie)
			{
				// An empty target item counts as size 0. For example, a quota of 1000 total with
				// 400 used gives the reply (1000, 400, 0).
				currentDirSize = Long.valueOf(0);
			}
			return new ApiMessage(totalCapacity, usedSpace, currentDirSize);
		} catch (NotLoggedInModelException e) {
			throw new CommandException(new SessionNotOpenedException());
		}
	}

}
