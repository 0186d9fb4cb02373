/*
 * Tracks, per element key as a long, an expiry time on the monotonic clock, plus a set of keys
 * known to be deleted. setExpiry sets the expiry lifetime milliseconds ahead, isCached asks
 * whether that moment is still ahead, and evictIfOlder drops an entry once it is old enough. Every
 * method locks the instance.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.meta.exception.ElementDeletedException;

import gnu.trove.TLongHashSet;
import gnu.trove.TLongLongHashMap;

import lombok.SneakyThrows;

public class StampCache {
	private int lifetime;
	private TLongHashSet deletedKeys;
	private TLongLongHashMap expiryTimes;
	

	public StampCache(int i) {
		this.lifetime = i;
		this.deletedKeys = new TLongHashSet(20);
		this.expiryTimes = new TLongLongHashMap(50);
	}

	/**
	 * Only expiry times are cleared; keys marked deleted stay.
	 */
	public synchronized void clear() {
		this.expiryTimes.clear();
	}

	public synchronized void setExpiry(KeyKey user) {
		this.expiryTimes.put(user.toLong(),MonotonicClock.elapsedMillis()+lifetime);
	}

	public synchronized void removeExpiry(ElementKey user) {
		this.expiryTimes.remove(user.toLong());
	}

	public synchronized boolean isCached(KeyKey elem) {
		// A missing key reads as 0 from the Trove map, so it counts as cached only while the clock
		// reading is below 0.
		if(this.expiryTimes.get(elem.toLong())>MonotonicClock.elapsedMillis()){
			return true;
		}
		return false;
	}

	public synchronized boolean evictIfOlder(ElementKey key, long maxage) {
		long time = expiryTimes.get(key.toLong());
		if(time!=0){
			// Age is measured from the expiry time, so the test amounts to "now minus set time is
			// greater than maxage". For example, with lifetime 30000 and maxage 1000, an entry set
			// at 5000 expires at 35000. At 6001 its age is -28999, which is greater than -29000,
			// so it is evicted; at 6000 it stays.
			long age = MonotonicClock.elapsedMillis()-time;
			if(age>maxage-lifetime){
				this.expiryTimes.remove(key.toLong());
				return true;
			}
			
		}
		return false;
	}

	/**
	 * SneakyThrows lets the exception propagate without a throws clause, even if it is a checked
	 * exception.
	 */
	@SneakyThrows
	public synchronized void throwIfDeleted(KeyKey elem) {
		if(this.deletedKeys.contains(elem.toLong())){
			throw new ElementDeletedException(elem);
		}
	}

	public synchronized void markDeleted(ElementKey elem) {
		long key = elem.toLong();
		this.deletedKeys.add(key);
	}

	

}
