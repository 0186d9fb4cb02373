/*
 * Forwards the outcome of a reply request to the transaction's LinkCallback;
 * InviteMembersTransaction sends such requests for non-admins. A reply counts as linked, and both
 * exception kinds pass through unchanged.
 */
package app.elements;

import app.rpc.command.LinkCallback;
import app.rpc.command.ReplyCallback;
import com.lanladex.common.rmi.exception.RemoteException;
import transaction3.IdentityRelationMessage;

import java.io.IOException;

class RemoteCallbackAdapter implements ReplyCallback
{
    final InviteMembersTransaction owner;
    private final LinkCallback callback;

    RemoteCallbackAdapter(InviteMembersTransaction owner, LinkCallback callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    public void onReply(IdentityRelationMessage reply)
    {
        // The reply message is handed on as the linked result without inspection.
        this.callback.onLinked(reply);
    }

    public void onIOException(IOException e)
    {
        this.callback.onIOException(e);
    }

    public void onRemoteException(RemoteException e)
    {
        this.callback.onRemoteException(e);
    }
}
