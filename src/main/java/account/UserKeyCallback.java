/*
 * Completes with the first key of a name-lookup reply and keeps the second as the user key, which
 * Login.createUser reads after get.
 */
package account;

import com.lanladex.common.domain.ElementKey;

import app.identity.rpc.MoveListener;

import client.ResponseFuture;

/**
 * Receives the keys returned for a user name lookup.
 */
class UserKeyCallback extends ResponseFuture implements MoveListener {
	final Login owner;

	private ElementKey userKey;

	UserKeyCallback(Login login) {
		this.owner = login;
	}

	public void onMoved(ElementKey key, ElementKey newKey) {
		this.userKey = newKey;
		setResult(key);
	}

	public ElementKey getUserKey() {
		return userKey;
	}
}
