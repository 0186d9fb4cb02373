/*
 * Adapts a LinkCallback to the LockCallback interface. A lock result is reported to the listener
 * as a link carrying the same message, and remote and I/O exceptions are forwarded unchanged.
 */
package app.transaction4;

import app.rpc.command.LinkCallback;
import app.rpc.command.LockCallback;
import com.lanladex.common.rmi.exception.RemoteException;
import transaction3.IdentityRelationMessage;

import java.io.IOException;

class ForwardingCallback implements LockCallback {

  final ToggleTransaction transaction;
  private final LinkCallback listener;

  ForwardingCallback(ToggleTransaction transaction, LinkCallback listener) {
    this.transaction = transaction;
    this.listener = listener;
  }

  /**
   * A successful lock is passed to the listener's onLinked with the message untouched.
   */
  public void onLocked(IdentityRelationMessage idMsg) {
    listener.onLinked(idMsg);
  }

  public void onRemoteException(RemoteException e) {
    listener.onRemoteException(e);
  }

  public void onIOException(IOException e) {
    listener.onIOException(e);
  }

}
