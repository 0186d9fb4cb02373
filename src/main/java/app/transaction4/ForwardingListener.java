/*
 * Adapts a LinkCallback to the ShareCallback interface. A share result is reported to the listener
 * as a link carrying the same message, and remote and I/O exceptions are forwarded unchanged.
 */
package app.transaction4;

import app.rpc.command.LinkCallback;
import app.rpc.command.ShareCallback;
import com.lanladex.common.rmi.exception.RemoteException;
import transaction3.IdentityRelationMessage;

import java.io.IOException;

class ForwardingListener implements ShareCallback{

  final SetAnchorTransaction transaction;
  private final LinkCallback listener;

  ForwardingListener(SetAnchorTransaction transaction, LinkCallback listener) {
    this.transaction = transaction;
    this.listener = listener;
  }

  /**
   * A successful share is passed to the listener's onLinked with the message untouched.
   */
  public void onShared(IdentityRelationMessage msg) {
    listener.onLinked(msg);
  }
  public void onRemoteException(RemoteException e) {
    listener.onRemoteException(e);
  }
  public void onIOException(IOException e) {
    listener.onIOException(e);
  }

}
