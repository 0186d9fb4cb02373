/*
 * Adapts a seek reply to a StampListCallback. fetchStamp uses it when no table stamp is stored
 * yet; it passes the seeked stamp on with an empty stamp list and forwards both error kinds
 * unchanged.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import app.rpc.command.SeekCallback;
import app.rpc.command.StampListCallback;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

class StampFetchCallback implements SeekCallback {
	final TableStampCache store;
	private final StampListCallback callback;
	private final ElementKey key;

	StampFetchCallback(TableStampCache store, StampListCallback callback, ElementKey key) {
		this.store = store;
		this.callback = callback;
		this.key = key;
	}

	public void onSeek(int stamp) {
		// Passing an empty array rather than null means applyFetched still calls putStamps, which
		// loops over no tuples and writes nothing to the database.
		this.callback.onStamps(key, stamp, new ElementStampTupel[0]);
	}

	public void onIOException(IOException e) {
		callback.onIOException(e);

	}

	public void onRemoteException(RemoteException e) {
		callback.onRemoteException(e);
	}
}
