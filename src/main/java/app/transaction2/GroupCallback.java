/*
 * Adapts a ResumeCallback to a LinkCallback: a resume is reported as onLinked with a new
 * IdentityRelationMessage, and I/O and remote exceptions are passed on unchanged.
 */
package app.transaction2;

import app.rpc.command.LinkCallback;
import app.rpc.command.ResumeCallback;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class GroupCallback implements ResumeCallback {

    final AddMemberTransaction owner;
    private final LinkCallback callback;

    GroupCallback(AddMemberTransaction transaction, LinkCallback callback) {
        this.owner = transaction;
        this.callback = callback;
    }

    public void onResume() {
        // The message is built with the no-argument constructor, so nothing from the resume is
        // carried into it.
        callback.onLinked(new IdentityRelationMessage());
    }

    public void onIOException(IOException e) {
        callback.onIOException(e);
    }

    public void onRemoteException(RemoteException e) {
        callback.onRemoteException(e);
    }

}
