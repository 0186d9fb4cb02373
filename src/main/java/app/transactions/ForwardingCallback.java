/*
 * Adapts a LinkCallback into the ListCallback that GrantAccessTransaction.dispatch passes to
 * sendListRequest. A listed message is passed on as onLinked, and IO and remote exceptions are
 * passed through unchanged.
 */
package app.transactions;

import app.rpc.command.LinkCallback;
import app.rpc.command.ListCallback;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class ForwardingCallback implements ListCallback {

    final GrantAccessTransaction owner;
    private final LinkCallback callback;

    ForwardingCallback(GrantAccessTransaction owner, LinkCallback callback) {

        this.owner = owner;
        this.callback = callback;
    }

    public void onListed(IdentityRelationMessage message) {

        callback.onLinked(message);
    }

    public void onIOException(IOException exception) {

        callback.onIOException(exception);
    }

    public void onRemoteException(RemoteException exception) {

        callback.onRemoteException(exception);
    }
}
