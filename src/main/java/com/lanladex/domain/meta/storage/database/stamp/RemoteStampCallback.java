/*
 * Handles the server's reply to one stamp fetch for a single key. On success it stores the fetched
 * stamps through StampStore, marks the key fetched and hands the stamp to each StampListener
 * waiting in pendingRequests. Waiters are removed from pendingRequests under its lock and called
 * outside it, so a later request for the same key starts a fresh fetch. On an I/O failure the
 * waiters get onFailure, and on a remote error they get the locally stored table stamp.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import app.rpc.command.StampListCallback;
import app.logging.ErrorReporter;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.meta.exception.UserDeletedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

class RemoteStampCallback implements StampListCallback {
	final StampStore store;
	private final ElementKey key;

	RemoteStampCallback(StampStore store, ElementKey key) {
		this.store = store;
		this.key = key;
	}

	public void onStamps(ElementKey key, int stamp, ElementStampTupel[] stamps) {
		this.store.applyFetched(key, stamp, stamps);
		store.listener.onStampsUpdated(key, stamps, true);
		notifyListeners(key,stamp);
	}

	private void notifyListeners(ElementKey key,int stamp) {
		ArrayList callbacks;
		synchronized (store.pendingRequests) {
			// markFetched records the current time, which isFresh and wasFetched later read for
			// this key.
			store.tableStamps.markFetched(key);
			callbacks = (ArrayList) this.store.pendingRequests.remove(key);
		}
		if (callbacks != null) {
			for (Iterator it = callbacks.iterator(); it.hasNext();) {
				StampListener callback = (StampListener) it.next();
				callback.onStamp(stamp);
			}
		}
	}

	/**
	 * The key is not marked fetched here, so the next request for it starts another fetch.
	 */
	public void onIOException(IOException e) {
		ArrayList callbacks;
		synchronized (store.pendingRequests) {
			callbacks = (ArrayList) this.store.pendingRequests.remove(key);
		}
		if (callbacks != null) {
			for (Iterator it = callbacks.iterator(); it.hasNext();) {
				StampListener callback = (StampListener) it.next();
				callback.onFailure();
			}
		}

	}

	public void onRemoteException(RemoteException e) {
		// When the cause is UserDeletedException, the owner's stamp map is dropped from
		// StampIndex, which notifies the DeleteListener, before waiters get the table stamp. Both
		// branches mark the key fetched through notifyListeners.
		if (e.getCause() instanceof UserDeletedException) {
			store.stampIndex.removeElement(key);
			notifyListeners(key,store.getStamp(key));
		}else{
			ErrorReporter.reportError(e);
			notifyListeners(key,store.getStamp(key));
		}
		
	}
}
