/*
 * Adapts a LinkCallback to the ConflictCallback used by CommentTransaction.dispatch: a conflict
 * reply is handed to onLinked, and remote and I/O exceptions pass straight to the wrapped
 * callback.
 */
package transactions;

import app.rpc.command.ConflictCallback;
import app.rpc.command.LinkCallback;

import com.lanladex.common.rmi.exception.RemoteException;

import transaction3.IdentityRelationMessage;

import java.io.IOException;

class ForwardingCallback implements ConflictCallback
{
	private final LinkCallback callback;
	final CommentTransaction owner;
	
	ForwardingCallback(CommentTransaction owner, LinkCallback callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	public void onConflict(IdentityRelationMessage reply)
	{
		this.callback.onLinked(reply);
	}

	public void onRemoteException(RemoteException e)
	{
		this.callback.onRemoteException(e);
	}

	public void onIOException(IOException e)
	{
		this.callback.onIOException(e);
	}
}
