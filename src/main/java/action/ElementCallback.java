package action;

import element.cache.CacheEntry;

/**
 * Told when a cache entry asked for has been loaded (or has failed: the entry then holds the
 * error).
 */
public interface ElementCallback {

	void onLoaded(CacheEntry entry);
}
