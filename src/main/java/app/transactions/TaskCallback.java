/*
 * Adapts an ArrayCallback to a LinkCallback for an AddLinksTransaction: a result becomes onLinked
 * with a new empty IdentityRelationMessage, and both exception kinds are passed through unchanged.
 */
package app.transactions;

import app.rpc.command.ArrayCallback;
import app.rpc.command.LinkCallback;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class TaskCallback implements ArrayCallback {
	final AddLinksTransaction owner;
	private final LinkCallback callback;

	TaskCallback(AddLinksTransaction transaction,  LinkCallback callback) {
		owner = transaction;
		this.callback = callback;		
	}

	@Override
	public void onResult() {
		callback.onLinked(new IdentityRelationMessage());		
	}

	@Override
	public void onIOException(IOException e) {
		callback.onIOException(e);
	}

	@Override
	public void onRemoteException(RemoteException e) {	
        callback.onRemoteException(e);
	}		
}
