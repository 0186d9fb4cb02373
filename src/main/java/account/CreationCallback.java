/*
 * Turns the identity service's asynchronous reply into a blocking call: onItem records the country
 * info and completes the future with the root key, and awaitKey waits for that key.
 */
package account;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.CountryCode;
import com.lanladex.domain.identity.internal.server.exceptions.UsernameHasBeenTakenException;
import com.lanladex.domain.identity.users.PromocodeException;
import com.lanladex.domain.meta.exception.ElementAlreadyExistingException;

import app.identity.rpc.ItemListener;

import client.ResponseFuture;

import java.io.IOException;

class CreationCallback extends ResponseFuture implements ItemListener {

	final AccountCreator owner;

	CountryCode info;

	CreationCallback(AccountCreator creator) {
		this.owner = creator;
	}

	public void onItem(ElementKey rootKey, CountryCode info) {
		// Assigned before setResult so that a caller woken by the result already sees it.
		this.info = info;
		super.setResult(rootKey);
	}

	public ElementKey awaitKey() throws UsernameHasBeenTakenException,
			PromocodeException, ElementAlreadyExistingException, IOException,
			InterruptedException {
		try {
			return (ElementKey) super.getOrThrow();
		} catch (PromocodeException e) {
			throw e;
		} catch (UsernameHasBeenTakenException e) {
			throw e;
		} catch (ElementAlreadyExistingException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Throwable e) {
			throw new ApplicationRuntimeException(e);
		}
	}
}
