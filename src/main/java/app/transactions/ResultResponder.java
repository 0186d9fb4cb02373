/*
 * Adapts the server's release callback to the link callback that AddLinksTransaction2.dispatch was
 * given. Errors pass straight through.
 */
package app.transactions;

import app.rpc.command.LinkCallback;
import app.rpc.command.ReleaseCallback;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class ResultResponder implements ReleaseCallback {
    final AddLinksTransaction2 owner;
    private final LinkCallback responder;

    ResultResponder(AddLinksTransaction2 callback, LinkCallback responder) {
        this.owner = callback;
        this.responder = responder;
    }

    public void onIOException(IOException e) {
        responder.onIOException(e);
    }

    public void onRemoteException(RemoteException e) {
        responder.onRemoteException(e);
    }

    public void onReleased() {
        // A release is reported as linked, using a newly created IdentityRelationMessage.
        responder.onLinked(new IdentityRelationMessage());
    }
}
