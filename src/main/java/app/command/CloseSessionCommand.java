/*
 * Closes the single session kept in SessionCommands. It checks the given id against the held
 * session, logs out through the network handler, and blocks until the root item is no longer
 * logged in. It then disposes the session and clears the owner's reference, so a later open starts
 * a new one.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.PendingOperationsException;
import com.lanladex.cmd.exceptions.SessionNotOpenedException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.model.ItemModel;

import application.ClientApplication;
import command.Command;

class CloseSessionCommand extends Command 
{
	final SessionCommands owner;

	CloseSessionCommand(SessionCommands commander, final String name) {
		super(name);
		owner = commander;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionId = ((Integer) request.getItem(1)).intValue();
		boolean withPending = ((Boolean) request.getItem(2)).booleanValue();

		// A missing session or a mismatched id is rejected before any logout, so an old id cannot
		// close a newer session.
		if (owner.session == null || owner.session.getId() != sessionId)
			throw new CommandException(new SessionNotOpenedException());

		try 
		{											
			try {
				// Item 2 set to true logs out even with pending operations; false allows logout
				// only when the session is idle.
				if (withPending) {
					ClientApplication.getNetworkHandler().logout();
				} else {
					if (owner.session.isIdle())
					{
						ClientApplication.getNetworkHandler().logout();
					}
					else 
					{
						throw new CommandException(new PendingOperationsException());
					}
				}
				// A NotLoggedInException from the logout or the wait is ignored, so a session that
				// is already logged out still reaches the disposal below.
				ItemModel.getRootItem().waitWhileLoggedIn();
			}
			catch (NotLoggedInException nli) {}			
		}
		catch (InterruptedException e) {
			// The interrupt flag is restored before wrapping, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new CommandException(e);
		}
		
		if (owner.session != null)
			owner.session.dispose();
		owner.session = null;
		return new ApiMessage();
	}

}
