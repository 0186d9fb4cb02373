/*
 * Registers a new account: a fresh user key and the public key go to the identity service, and the
 * returned account key is awaited through a CreationCallback. The user is then stored locally, and
 * a UserCreationTransaction is queued and awaited before the key is returned. An
 * ElementAlreadyExistingException restarts the whole sequence with a new account key on the
 * profile.
 */
package account;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.identity.internal.server.exceptions.UsernameHasBeenTakenException;
import com.lanladex.domain.identity.users.PromocodeException;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.meta.exception.ElementAlreadyExistingException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import crypto2.KeyPairHolder;

import app.identity.rpc.IdentityServiceApi;

import app.relation.UserCreationTransaction;

import services.ServiceLocator;

import userstore.UserStore;

import java.io.IOException;

public class AccountCreator {
	private UserStore userStore;

	private IdentityServiceApi session;

	public AccountCreator(IdentityServiceApi sessionApi, UserStore userStore) {
		this.session = sessionApi;
		this.userStore = userStore;
	}

	public ElementKey createAccount(KeyPairHolder keyHolder, UserProfile profile,
			UserName name, ElementKey invitation, String promocode,
			String invitationKey, String captcha) throws FeedbackException,
			UsernameHasBeenTakenException, IOException, InterruptedException {

		try {
			// Each attempt, including each retry, draws its own user key, and that one key goes to
			// the service request, the local record and the transaction.
			ElementKey userKey = ServiceLocator.getKeyFactory().newKey(
					(byte) 1);
			CreationCallback future = new CreationCallback(this);
			session.requestKeyedAction(future, profile, userKey, keyHolder
					.getPublicKey(), invitationKey, captcha);
			ElementKey accountKey = future.awaitKey();

			userStore.storeUser(new UserAccount(profile.getName(), profile
					.getAccountKey(), userKey, true));
			// The country comes from the callback's info field, which onItem assigns before
			// completing the future, so it is set once awaitKey has returned.
			profile.setCountry(future.info);
			UserCreationTransaction transaction = new UserCreationTransaction(
					profile, name, invitation, promocode, userKey, keyHolder);
			ServiceLocator.getTransactionQueue().enqueue(transaction);
			// Blocks until the queued transaction commits, so the account key is returned only
			// after that.
			transaction.awaitCommit();
			return accountKey;
		} catch (TransactionExecutionException e) {
			throw new FeedbackException(Messages
					.getString("Error.Creator.1"), e);
		} catch (PromocodeException e) {
			throw new FeedbackException(Messages
					.getString("Error.Creator.2"), e);
		} catch (ElementAlreadyExistingException e) {
			// retry with a fresh account key
			profile.setAccountKey(ServiceLocator.getKeyFactory().newKey((byte) 11));
			// Each clash adds one nested call that reuses the same captcha, invitation and
			// promocode. UsernameHasBeenTakenException, IOException and InterruptedException are
			// not caught here and reach the caller unchanged.
			return createAccount(keyHolder, profile, name, invitation,
					promocode, invitationKey, captcha);
		}
	}

}
