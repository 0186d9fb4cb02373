/*
 * Passes chunked results to a LinkCallback, calling onLinked once per chunk, and forwards I/O and
 * remote exceptions unchanged.
 */
package app.elements;

import app.rpc.command.ChunkCallback;
import app.rpc.command.LinkCallback;
import com.lanladex.common.rmi.exception.RemoteException;
import transaction3.IdentityRelationMessage;

import java.io.IOException;

class ResultCallbackAdapter implements ChunkCallback
{
    final RelationUpdateTransaction owner;
    private final LinkCallback callback;

    ResultCallbackAdapter(RelationUpdateTransaction owner, LinkCallback callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    public void onChunk(IdentityRelationMessage message)
    {
        // Nothing collects chunks here, so the callback can see several onLinked calls for a
        // single request.
        this.callback.onLinked(message);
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
