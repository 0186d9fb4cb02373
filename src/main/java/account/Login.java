/*
 * Signs a user in. login refuses if a user is already logged in, then takes the stored UserAccount
 * or builds one from a name lookup through UserKeyCallback. It loads the user's root GroupElement
 * with the name and password and passes it, with the machine id, to UserSession.login. If that
 * first load reports the element as not yet arrived or undecryptable, loginWithUser retries
 * through fetchKeysForced, and failures become localized feedback exceptions. logout notifies the
 * event bus, the transaction queue and the client socket in that order.
 */
package account;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.LoginFeedbackException;
import com.lanladex.domain.identity.AlreadyLoggedInException;
import com.lanladex.domain.identity.RelationListener;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNotYetArrivedException;
import com.lanladex.domain.meta.exception.ElementReceptionFailedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import app.element.GroupElement;

import app.identity.rpc.IdentityServiceApi;

import app.session.CredentialsUpdater;

import services.ServiceLocator;

import preferences.Settings;

import userstore.UserStore;

import net.socket.GeneralClientSocket;

import java.io.IOException;

/**
 * Logs a user in: looks up or creates the local user record and opens a
 * session.
 */

public class Login {

	private IdentityServiceApi session;

	private UserStore userStore;
	private UserSession identityService;

	public Login(IdentityServiceApi session, UserSession identityService,
			UserStore userStore) {
		this.session = session;
		this.userStore = userStore;
		this.identityService = identityService;
	}

	public void login(RelationListener listener, String userName,
			String password) throws FeedbackException,
			AlreadyLoggedInException {
		try {
			// getUser serves as the check: if it returns a user, the attempt ends with that user's
			// name in the message, and only NotLoggedInException leads on to the login.
			UserAccount currentUser = identityService.getUser();
			throw new FeedbackException(Messages.format(
					"Error.Logor.LoggedIn", currentUser.getName()));
		} catch (NotLoggedInException e) {
			// nobody is logged in yet, so proceed with the login

			UserAccount user = userStore.getUser(userName);
			// A stored record without a root key is discarded, so it is rebuilt from a name lookup
			// and stored again.
			if (user != null && user.getRootKey() == null) {
				user = null; // ignore it
			}
			if (user == null) {
				user = createUser(userName);
				userStore.storeUser(user);
			}

			try {
				try {
					// This first load does not wait for a readable copy. Each of the two handlers
					// below retries once with the forced fetch and maps a failed retry to its own
					// message.
					GroupElement root = fetchKeys(user, password);

					final MachineId machineId = Settings.getInstance().getMachineId();
					identityService.login(listener, user, root, machineId, session);
				} catch (ElementNotYetArrivedException e1) {
					try {
						loginWithUser(listener, user, password);
					} catch (ElementReceptionFailedException e2) {
						throw new FeedbackException(Messages
								.getString("Error.Logor.2"));
					}

				} catch (ElementUndecryptableException e1) {
					try {
						loginWithUser(listener, user, password);
					} catch (ElementReceptionFailedException e2) {
						throw new LoginFeedbackException(Messages
								.getString("Error.Logor.3"), false);
					}
				} catch (IOException e1) {
					throw new LoginFeedbackException(Messages
							.getString("Error.Logor.0"), true);
				}
			} catch (ElementDeletedException e1) {
				// ElementDeletedException and other ElementException values that escape the inner
				// block, including those thrown from loginWithUser, are turned into feedback here.
				throw new LoginFeedbackException(Messages.getString("Error.Logor.4"), true);
			} catch (ElementException e1) {
				throw new FeedbackException(Messages
						.getString("Error.Logor.6"), e1);
			}
		}
	}

	private UserAccount createUser(String userName) throws FeedbackException {
		try {
			// The reply arrives through UserKeyCallback.onMoved: its first key becomes the result
			// of get and is used as the account key, and its second is read back with getUserKey.
			UserKeyCallback future = new UserKeyCallback(this);
			session.requestByName(future, userName);
			// get throws IOException without declaring it
			if (false) throw (IOException) null;
			ElementKey accountKey = (ElementKey) future.get();
			// Without a user key no UserAccount is built, and the login stops with feedback.
			if (future.getUserKey() == null) {
				throw new LoginFeedbackException(Messages
						.getString("Error.Logor.1"), true);
			}
			return new UserAccount(userName, future.getUserKey(), accountKey, false);
		} catch (IOException e1) {
			throw new FeedbackException(Messages
					.getString("Error.Logor.0"), e1);
		} 
	}

	private void loginWithUser(RelationListener listener,
			UserAccount user, String password)
			throws LoginFeedbackException, AlreadyLoggedInException, ElementException {
		try {
			// An ElementUndecryptableException here, including the one fetchKeysForced throws for
			// a null result, ends the login. ElementReceptionFailedException and other
			// ElementException values propagate to login.
			GroupElement root = fetchKeysForced(user, password);

			final MachineId machineId = Settings.getInstance().getMachineId();
			identityService.login(listener, user, root, machineId, session);
		} catch (ElementUndecryptableException e1) {
			throw new LoginFeedbackException(Messages
					.getString("Error.Logor.5"), false);
		} catch (IOException e) {
			throw new LoginFeedbackException(Messages
					.getString("Error.Logor.0"), false);
		}
	}

	private GroupElement fetchKeys(UserAccount user, String password) throws ElementException, IOException {
		// The CredentialsUpdater carries the account key, name and password, and the element is
		// addressed by the pair of account key and root key.
		final CredentialsUpdater request = new CredentialsUpdater(
				user.getAccountKey(), user.getName(), password);
		// The request throws its ElementException without declaring it.
		GroupElement root = (GroupElement) ServiceLocator.getElementLoader().requestElement(
				request, new KeyKey(user.getAccountKey(), user.getRootKey()));
		return root;
	}

	/**
	 * Same request as fetchKeys, but it waits for a readable copy (requestElementOrNull with the
	 * flag set to true).
	 */
	private GroupElement fetchKeysForced(UserAccount user, String password) throws ElementException, IOException {
		final CredentialsUpdater request = new CredentialsUpdater(
				user.getAccountKey(), user.getName(), password);
		GroupElement root = (GroupElement) ServiceLocator.getElementLoader().requestElementOrNull(
				request, new KeyKey(user.getAccountKey(), user.getRootKey()), true);
		// no readable copy: the name and password do not open it
		if (root == null)
			throw new ElementUndecryptableException(new KeyKey(user.getAccountKey(), user.getRootKey()));
		return root;
	}

	/**
	 * The user's contacts are told that the key left and the session end is queued before the
	 * shared server connection is released.
	 */
	public void logout() throws InterruptedException {
		// The subscriber of the current session's root element is what gets removed from the event
		// bus.
		final GroupElement root = ServiceLocator.getSessionContext();

		ServiceLocator.getIdentity().getEventBus().onKeyRemoved(root.getSubscriber());
		ServiceLocator.getTransactionQueue().onLogout(identityService);

		GeneralClientSocket.getInstance().onDisconnect();
	}
}
