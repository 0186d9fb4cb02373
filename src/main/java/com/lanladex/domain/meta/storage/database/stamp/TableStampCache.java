/*
 * Holds one stamp per key through TableStampIndex, plus the monotonic time each key was last
 * fetched, and chooses how to ask the server. It sends a seek when no stamp is stored and
 * otherwise a stamp request carrying the stored value. fetchTimes lives only in memory, so after
 * clear every key counts as never fetched.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import app.rpc.command.ServerCommandApi;
import app.rpc.command.StampListCallback;
import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.MonotonicClock;

import gnu.trove.TLongLongHashMap;

import solrira.MultiMapDatabase;

public class TableStampCache {

	private TableStampIndex index;
	private TLongLongHashMap fetchTimes;

	public TableStampCache(MultiMapDatabase db) {
		this.index = new TableStampIndex(db);
		fetchTimes = new TLongLongHashMap();
	}

	public synchronized void clear() {
		fetchTimes.clear();
	}

	public int getStamp(ElementKey keyKey) {
		return index.getStamp(keyKey);
	}

	public void fetchStamp(StampListCallback callback, ElementKey key) {
		int stamp = index.getStamp(key);
		ServerCommandApi api = ServiceLocator.getInstance().getServerCommandApi();
		// A stamp of 0 means nothing is stored, because Trove returns 0 for a missing key.
		if (stamp == 0) {
			api.sendSeekRequest(new StampFetchCallback(this, callback, key), key);
		} else {
			api.sendStampRequest(callback, key, stamp);
		}

	}

	boolean isFresh(ElementKey key, long lifetime) {
		long fetchTime = fetchTimes.get(key.toLong());
		// Zero means the key was never fetched. For example, with lifetime 30000 and a fetch at
		// 10000, the key is fresh until 39999 and stale from 40000.
		if (fetchTime == 0) {
			return false;
		}
		if(MonotonicClock.elapsedMillis() - fetchTime < lifetime) {
			return true;
		} else {
			return false;
		}
	}

	public void setStamp(ElementKey sfid, int stamp) {
		index.setStamp(sfid, stamp);
	}

	public String toString() {
		return index.toString();
	}

	public  void markFetched(ElementKey key) {
		fetchTimes.put(key.toLong(), MonotonicClock.elapsedMillis());
	}

	/**
	 * True from the first markFetched until clear, whatever the age.
	 */
	public boolean wasFetched(ElementKey key) {
		return fetchTimes.contains(key.toLong());
		
	}

}
