/*
 * Adapts an ElementCallback to a LinkCallback. An update is reported as onLinked with a freshly
 * constructed IdentityRelationMessage, and I/O and remote failures are passed straight through to
 * the wrapped callback.
 */
package app.transaction4;

import app.rpc.command.ElementCallback;
import app.rpc.command.LinkCallback;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class ResultCallback2
implements ElementCallback {
    final RenameLinkTransaction owner;
    private final LinkCallback callback;

    ResultCallback2(RenameLinkTransaction transaction,
                    LinkCallback linkCallback) {
      owner = transaction;
      callback = linkCallback;
    }

    public void onUpdated() {
      callback.onLinked(new IdentityRelationMessage());
    }

    public void onIOException(IOException ex) {
      callback.onIOException(ex);
    }

    public void onRemoteException(RemoteException ex) {
      callback.onRemoteException(ex);
    }
  }
