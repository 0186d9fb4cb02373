/*
 * Adapts a PauseCallback to a LinkCallback for LeaveGroupTransaction: onPaused becomes onLinked
 * with a new IdentityRelationMessage, and I/O and remote exceptions are forwarded unchanged.
 */
package app.transaction2;

import app.rpc.command.LinkCallback;
import app.rpc.command.PauseCallback;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class LeaveGroupCallback implements PauseCallback {

    final LeaveGroupTransaction owner;
    private final LinkCallback callback;

    LeaveGroupCallback(LeaveGroupTransaction transaction, LinkCallback callback) {
        this.owner = transaction;
        this.callback = callback;
    }

    public void onPaused() {
        callback.onLinked(new IdentityRelationMessage());
    }

    public void onIOException(IOException e) {
        callback.onIOException(e);
    }

    public void onRemoteException(RemoteException e) {
        callback.onRemoteException(e);
    }

}
