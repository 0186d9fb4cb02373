/*
 * Decides whether a cached element is current by combining three stores. TableStampCache holds one
 * stamp and a fetch time per owner key, StampIndex holds per-element stamps under each owner, and
 * StampCache keeps expiry times and deletions for owners whose table stamp was never fetched. For
 * owners that were fetched, stamps are refreshed from the server through requestStampWithin, which
 * merges concurrent requests per key in pendingRequests and lets RemoteStampCallback fill the
 * stores. setListener has to be called before any updates arrive, because listener is used without
 * a null check.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import app.net.settings.SessionSettings;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.ElementLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import solrira.MultiMapDatabase;

public class StampStore

{

	StampIndex stampIndex;
	TableStampCache tableStamps;
	StampUpdateListener listener;
	StampCache cache;
	private int lifetime;
	/**
	 * Maps an ElementKey to the list of StampListeners waiting on its in-flight fetch, and is
	 * guarded by its own monitor.
	 */
	HashMap pendingRequests;

	public StampStore(DeleteListener deleteListener, MultiMapDatabase db, SessionSettings settings) {
		this.stampIndex = new StampIndex(db, deleteListener);
		this.tableStamps = new TableStampCache(db);
		lifetime = settings.getTimeoutMillis();
		cache = new StampCache(lifetime);
		pendingRequests = new HashMap();
	}

	public StampIndex getIndex() {
		return stampIndex;
	}

	public int getStamp(ElementKey key) {
		return tableStamps.getStamp(key);

	}

	/**
	 * For an owner that was never fetched, only the expiry entries of the listed elements are
	 * dropped. For a fetched owner, a complete list is stored, and a partial list triggers a
	 * refetch with lifetime 0. A zero lifetime makes isFresh fail, so a fetch starts unless one is
	 * already pending.
	 */
	public void updateStamps(ElementKey key, ElementStampTupel[] stamps, boolean complete) {
		if (stamps == null) {
			return;
		}
		
			if (!tableStamps.wasFetched(key)) {
				for (ElementStampTupel element : stamps) {
					cache.removeExpiry(element.elem);
				}
			} else if (complete) {
				stampIndex.putStamps(key, stamps);
			} else {
				requestStampWithin(key, 0, null);
			}
			listener.onStampsUpdated(key, stamps, complete);
		
	}

	public String toString() {
		return "StampStore:\n" + tableStamps + "\n" + stampIndex;
	}

	public int getUserStamp(KeyKey keyKey) {
		// Immutable elements are given stamp 1 without consulting any store.
		if (keyKey.elem.isImmutable()) {
			return 1;
		}
		// A deletion recorded in StampCache throws before the index is read, and StampIndex itself
		// throws for a stored Integer.MAX_VALUE.
		cache.throwIfDeleted(keyKey);
		return stampIndex.getStamp(keyKey);
	}

	public void requestStamp(ElementKey key, StampListener listener) {
		requestStampWithin(key, lifetime, listener);
	}

	/**
	 * A fresh table stamp is answered immediately. Otherwise only the first caller for the key
	 * starts a fetch, and later callers wait for the same reply. listener may be null to refresh
	 * without waiting.
	 */
	public void requestStampWithin(ElementKey key, long lifetime, StampListener listener) {
		if (tableStamps.isFresh(key, lifetime)) {
			if (listener != null) {
				listener.onStamp(tableStamps.getStamp(key));
			}
		} else {
			if (addPendingRequest(key, listener)) {
				tableStamps.fetchStamp(new RemoteStampCallback(this, key), key);
			}
		}

	}

	/**
	 * Returns true only when it created the waiting list, that is, when no fetch for this key is
	 * pending. An empty list is still stored, so later callers see the fetch as pending.
	 */
	private boolean addPendingRequest(ElementKey key, StampListener listener) {
		synchronized (pendingRequests) {
			ArrayList callbacks = (ArrayList) pendingRequests.get(key);
			if (callbacks == null) {
				callbacks = new ArrayList();
				pendingRequests.put(key, callbacks);
				if (listener != null) {
					callbacks.add(listener);
				}
				return true;
			} else {
				if (listener != null) {
					callbacks.add(listener);
				}
				return false;
			}
		}

	}

	public void doNothing() {

	}

	public void clear() {
		this.stampIndex.clear2();
		this.tableStamps.clear();
		this.cache.clear();

	}

	public void setListener(StampUpdateListener stampListener) {
		this.listener = stampListener;

	}

	/**
	 * A stamp of -1 is skipped, as are immutable elements. For an unfetched owner the stamp value
	 * is discarded and only a new expiry is set for the pair.
	 */
	public void updateStamp(KeyKey keyKey, int stamp) {
		if (!keyKey.elem.isImmutable() && stamp !=-1) {
			if (tableStamps.wasFetched(keyKey.user)) {
				stampIndex.putStamp(keyKey, stamp);
			} else {
				cache.setExpiry(keyKey);
			}
		}

	}

	public boolean isUpToDate(KeyKey keyKey, int stamp) {
		int oldStamp = stampIndex.getStamp(keyKey);
		return checkStamp(keyKey, oldStamp, stamp);
	}

	/**
	 * For a fresh owner, the element is current when the offered stamp is at least the stored one
	 * and a stored one exists. For example, with a stored stamp of 4, offers of 4 or 5 pass and 3
	 * fails, while a stored stamp of 0 always fails. A stale but fetched owner triggers a
	 * background refresh, but the answer still comes from StampCache.
	 */
	public boolean checkStamp(KeyKey keyKey, int oldStamp, int stamp) {
		if (keyKey.elem.isImmutable()) {
			return true;
		} else {
			if (tableStamps.isFresh(keyKey.user, lifetime)) {
				if (stamp >= oldStamp && oldStamp != 0) {
					return true;
				} else {
					return false;
				}
			} else {
				if (tableStamps.wasFetched(keyKey.user)) {
					requestStampWithin(keyKey.user, lifetime, null);
				}
				return cache.isCached(keyKey);
			}
		}

	} 

	public void markDeleted(KeyKey keyKey) {
		stampIndex.notifyDeleted(keyKey);
		cache.markDeleted(keyKey.elem);
		// Integer.MAX_VALUE is the same deletion marker that StampIndex uses.
		listener.onStampSet(keyKey.user, keyKey.elem, Integer.MAX_VALUE, true);
	}

	/**
	 * An unfetched owner gets 0 at once, after the element's expiry is possibly evicted. A fetched
	 * owner is answered from a table stamp up to 10000 ms old or from a new fetch.
	 */
	public void requestUserStamp(KeyKey keyKey, final StampListener callback) {
		if(tableStamps.wasFetched(keyKey.user)){
			requestStampWithin(keyKey.user, 10000, callback);
		}else{
			cache.evictIfOlder(keyKey.elem, 10000);
			callback.onStamp(0);
		}
	}

	/**
	 * Collects links whose cached expiry StampCache has just evicted, for owners that were never
	 * fetched. Fetched owners only get a background refresh with a 1000 ms limit and add nothing.
	 * The caller's own user is pre-listed in userRequested, so links owned by that user are
	 * skipped, and each fetched link owner is refreshed at most once per call.
	 */
	public ArrayList filterAccessible(ElementKey user, ArrayList list, ElementLink[] links) {
		ArrayList result = new ArrayList();
		if (user != null) {
			if (tableStamps.wasFetched(user)) {
				requestStampWithin(user, 1000, null);
			}else if(list!=null){
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					ElementKey elem = (ElementKey) iterator.next();
					if (cache.evictIfOlder(elem, 1000)) {
						result.add(new ElementLink(user, elem));
					}
				}
			}
		}

		if (links != null) {
			ArrayList userRequested = new ArrayList();
			if (user != null) {
				userRequested.add(user);
			}

			for (int i = 0; i < links.length; i++) {
				ElementLink link = links[i];
				ElementKey linkUser = link.getPrimaryKey();
				if (!userRequested.contains(linkUser)) {
					if (tableStamps.wasFetched(linkUser)) {
						requestStampWithin(linkUser, 1000, null);
						userRequested.add(linkUser);
					} else {
						if (cache.evictIfOlder(link.getTargetKey(), 1000)) {
							result.add(link);
						}
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Uses the same split as filterAccessible, for a single owner-element pair.
	 */
	public void refreshStamp(KeyKey keyKey) {
		if (tableStamps.wasFetched(keyKey.user)) {
			requestStampWithin(keyKey.user, 1000, null);
		} else {
			cache.evictIfOlder(keyKey.elem, 1000);
		}

	}

	/**
	 * Index entries are written before the table stamp, and RemoteStampCallback marks the key
	 * fetched after this method returns.
	 */
	void applyFetched(ElementKey elem, int stamp, ElementStampTupel[] stamps) {
		if (stamps != null) {
			stampIndex.putStamps(elem, stamps);
			listener.onStampsUpdated(elem, stamps, true);
		}
		this.tableStamps.setStamp(elem, stamp);
	}

}
