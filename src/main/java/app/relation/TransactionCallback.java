/*
 * SyncListener created by ElementUpdate.dispatch and handed to the identity API. When sync
 * completes, it sends the held link request with the held data, pending-changes message and access
 * proof. IO and remote failures are forwarded to the held LinkCallback.
 */
package app.relation;

import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.TransactionData;
import app.protocol.SignedMessage;
import app.identity.rpc.SyncListener;
import com.lanladex.common.rmi.exception.RemoteException;
import transaction3.PendingChangesMessage;

import java.io.IOException;

class TransactionCallback implements SyncListener
{
   TransactionCallback(ElementUpdate elementUpdate, ServerCommandApi api, LinkCallback cb, TransactionData data, PendingChangesMessage pem, SignedMessage auth)
   {
      outer = elementUpdate;
      this.executor = api;
      this.context = cb;
      this.bundle = data;
      this.listener = pem;
      this.signature = auth;
   }

   final ElementUpdate outer;
   private final ServerCommandApi executor;
   private final LinkCallback context;
   private final TransactionData bundle;
   private final PendingChangesMessage listener;
   private final SignedMessage signature;
   
   public void onSync()
   {
      // The access proof is passed both as the message and as its signature, the same arguments
      // that dispatch uses on the direct path.
      this.executor.sendLinkRequest(this.context, this.bundle, this.listener,
            this.signature, this.signature.getSignature());
   }

   public void onIOException(IOException ex)
   {
      // Failures go to the same callback that would receive the link request's outcome.
      this.context.onIOException(ex);
   }

   public void onRemoteException(RemoteException ex)
   {
      this.context.onRemoteException(ex);
   }
}
