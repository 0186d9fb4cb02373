/*
 * Wraps a persisted map with a WeakValueMap cache. Reads check the cache first and fill it from
 * the store on a miss. Writes and removals go to the store first, then to the cache. Every method
 * is synchronized on the instance, so paired store and cache updates do not interleave.
 */
package database.support;

import com.lanladex.common.domain.SafeMap;

import cache3.WeakValueMap;

import solrira.MultiMapDatabase;
import solrira.serializer.ISerializer;
import solrira.service.IPersistedMap;

/**
 * Persisted map that keeps the values it reads or writes in an in-memory cache.
 */
public class CachedDatabaseMap extends SafeMap {
	private static final int STRONG_CACHE_SIZE = 400;
	private WeakValueMap cache = new WeakValueMap(STRONG_CACHE_SIZE);

	public CachedDatabaseMap(MultiMapDatabase database, byte mapId, ISerializer keySerializer,
			ISerializer valueSerializer) {
		this(database.createMap(mapId, keySerializer, valueSerializer));
	}

	public CachedDatabaseMap(IPersistedMap map) {
		super(map);
	}

	@Override
	public synchronized boolean contains(Object key) {
		if (cache.contains(key)) {
			return true;
		} else {
			return super.contains(key);
		}
	}

	@Override
	public synchronized Object get(Object key) {
		Object result = cache.get(key);
		// A null from the store is never cached, so repeated lookups of absent keys always reach
		// the store.
		if (result == null) {
			result = super.get(key);
			if (result != null) {
				cache.put(key, result);
			}
		}
		return result;
	}

	// get request using only cache
	public synchronized Object getCached(Object key) {
		return cache.get(key);
	}

	@Override
	public synchronized void put(Object key, Object value) {
		// The store is written first, so if super.put throws, the cache keeps its old state.
		super.put(key, value);
		cache.put(key, value);
	}

	@Override
	public synchronized void remove(Object key) {
		super.remove(key);
		cache.remove(key);
	}

	public synchronized void clearCache() {
		// Swaps in a fresh empty cache rather than clearing the existing one.
		cache = new WeakValueMap(STRONG_CACHE_SIZE);
	}

}
