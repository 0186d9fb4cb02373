/*
 * Adapts a LinkCallback to the StampCallback interface: a stamp update is delivered as onLinked,
 * and remote and I/O exceptions go to the listener methods of the same name.
 */
package app.transaction4;

import app.rpc.command.LinkCallback;
import app.rpc.command.StampCallback;
import com.lanladex.common.rmi.exception.RemoteException;
import transaction3.IdentityRelationMessage;

import java.io.IOException;

// Forwards every callback to the wrapped listener.
class ResultCallback implements StampCallback {

    final SetCommentTransaction owner;

    /**
     * Receiver of all three forwarded events.
     */
    private final LinkCallback listener;

    ResultCallback(SetCommentTransaction owner, LinkCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void onStampUpdate(IdentityRelationMessage message) {
        this.listener.onLinked(message);
    }

    public void onRemoteException(RemoteException e) {
        this.listener.onRemoteException(e);
    }

    public void onIOException(IOException e) {
        this.listener.onIOException(e);
    }

}
