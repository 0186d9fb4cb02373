/*
 * Opens or reuses the single session kept in SessionCommands. Items 1 to 3 carry the application
 * name, the email and the password. A login and wait happen only when no session exists or the
 * name differs, and the reply carries the session id in either case.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.RootItem;

import application.ClientApplication;
import command.Command;

class OpenSessionCommand extends Command {
	final SessionCommands owner;

	OpenSessionCommand(SessionCommands commander, final String name) {
		super(name);
		owner = commander;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		String applicationName = (String) request.getItem(1);
		String email = (String) request.getItem(2);
		String password = (String) request.getItem(3);

		try 
		{

			/* reuse existing session if the application name is the same */
			if (owner.session == null || !owner.session.getApplicationName().equals(applicationName))
			{
				// The session is created only after the wait on the root item returns. An
				// interrupt during the wait leaves owner.session as it was.
				ClientApplication.getNetworkHandler().login(email, password, false, false);

				RootItem root = ItemModel.getRootItem();
				root.waitUntilLoggedIn();

				// The new session takes a fresh id from owner.nextRandomId() and replaces the one held
				// before.
				owner.session = new Session(owner.nextRandomId(), root.getUserItem(), applicationName);
			}

			// When the application name matches, the email and password are not used and the
			// earlier id is returned, so a second open for the same application gets the same id.
			return new ApiMessage(Integer.valueOf(owner.session.getId()));
		}
		catch (FeedbackException e) {
			throw new CommandException(e);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CommandException(e);
		}

	}

}
