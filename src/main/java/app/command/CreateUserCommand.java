/*
 * Creates a new user account from seven positional arguments: user name, password, confirmation,
 * parent user name, e-mail, role and signup URL. It allocates a fresh account key, builds a
 * UserProfile and hands it with the other values to the network handler, turning each failure into
 * a CommandException.
 */
package app.command;

import application.ClientApplication;
import app.contacts.EmailContact;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.identity.users.UserProfile;
import command.Command;
import services.ServiceLocator;

class CreateUserCommand extends Command {

	final SessionCommands session;

	CreateUserCommand(SessionCommands session, String name) {
		super(name);
		this.session = session;
	}

	public ApiMessage execute(ApiMessage args) throws CommandExecutionException {

		String username = (String) args.getItem(1);
		String password = (String) args.getItem(2);
		String confirm = (String) args.getItem(3);
		String parentUsername = (String) args.getItem(4);
		String email = (String) args.getItem(5);
		// The role arrives as a Byte, is widened here and cast back to byte when the profile is
		// built.
		int role = (Byte) args.getItem(6);
		String signupUrl = (String) args.getItem(7);

		try {

			// Key for the new account
			ElementKey accountKey = ServiceLocator.getInstance().getIdAllocator().newKey((byte) 11);

			UserName entityName = new UserName(username);
			// An empty parent name means the account gets no parent, and null is passed on.
			UserName parentEntityName = (parentUsername.length() == 0) ? null : new UserName(
					parentUsername);

			UserProfile p = new UserProfile(entityName, new EmailContact(email, true), accountKey,
					(byte) role);

			ClientApplication.getNetworkHandler().createUser(null, p, parentEntityName, password, confirm,
					signupUrl);

			return new ApiMessage();

		} catch (InvalidFileNameException e) {
			throw new CommandException(new FeedbackException(e));

		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers up the stack can still see
			// the interruption.
			Thread.currentThread().interrupt();
			throw new CommandException(e);

		} catch (FeedbackException e) {
			throw new CommandException(e);
		}

	}
}
