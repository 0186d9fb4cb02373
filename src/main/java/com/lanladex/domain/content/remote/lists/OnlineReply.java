package com.lanladex.domain.content.remote.lists;

import callbacks.ContentCallback;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.content.remote.contentserver.OnlineStateListener;

import java.io.IOException;

/**
 * Hands the content server's answer whether it holds a chunk on to the content callback.
 */
class OnlineReply implements OnlineStateListener {
	private final ContentCallback callback;
	private final HashKey hash;

	OnlineReply(ContentCallback callback, HashKey hash) {
		this.callback = callback;
		this.hash = hash;
	}

	public void setOnline(boolean found) {
		callback.onKeyStored(hash, found);
	}

	public void onRemoteException(RemoteException e) {
		callback.onRemoteException(e);
	}

	public void onIOException(IOException e) {
		callback.onIOException(e);
	}
}
