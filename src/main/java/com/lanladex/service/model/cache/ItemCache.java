package com.lanladex.service.model.cache;

import cache3.WeakValueMap;
import config.LocalTestConfig;
import app.element.GroupElement;
import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ObtainedItem;
import com.lanladex.service.model.item.obtained.RootItem;

import java.util.HashMap;
import java.util.Iterator;

public class ItemCache {

	/**
	 * Holds 200 entries when the local test config is enabled, otherwise 1000.
	 */
	public static int maxCacheSize = LocalTestConfig.enabled ? 200 : 1000;
	private WeakValueMap items;

	private RootItem rootItem;

	private HashMap keyToItem;
	private long lastClearTime = 0;

	public ItemCache() {
		synchronized (this) {
			rootItem = new RootItem();
			keyToItem = new HashMap();
			items = new WeakValueMap(maxCacheSize);
			try {
				// If no one is logged in yet, the root item stays without an element until onLogin
				// is called.
				// getUserElement throws NotLoggedInException when no one is logged in
				if (false)
					throw (NotLoggedInException) null;
				onLogin(ServiceLocator.getSession().getUserElement());
			} catch (NotLoggedInException t) {
			}
		}

	}

	/**
	 * The first call more than 15000 ms after the last clear empties the path map and returns
	 * null, even for a path that was just stored.
	 */
	public BaseItem getItem(FilePath path) {
		// the whole path cache is dropped every 15 seconds
		long clo = MonotonicClock.elapsedMillis();
		if (clo - lastClearTime > 15000) {
			lastClearTime = clo;
			keyToItem.clear();
			return null;
		}

		try {
			BaseItem item = (BaseItem) keyToItem.get(path);
			if (item != null) {
				// A cached item that is read-only, or whose access rights differ from the path, is
				// dropped and counts as a miss.
				if (item.isReadOnly() || !item.getAccessRights().equals(path)) {
					keyToItem.remove(path);
					return null;
				}
			}
			return item;
		} catch (ItemEmptyException e) {
			return null;
		}
	}

	public void putItem(FilePath path, BaseItem item) {
		keyToItem.put(path, item);
	}

	public RootItem getRootItem() {
		return rootItem;
	}

	public synchronized ObtainedItem getItemByKey(ElementKey key) {
		// elements of type 1 are always served by the root item
		if (key.getElementType() == 1) {
			return rootItem;
		}

		// Returns null for unknown keys and for values that have already been collected.
		return (ObtainedItem) items.get(key);
	}

	public synchronized ObtainedItem getItemById(long id) {
		// we ignore the type of the item
		return (ObtainedItem) items.get(new TypeIgnoringElementKeyFinder(id));
	}

	public synchronized void storeItem(ElementKey key, ObtainedItem item) {
		items.put(key, item);
	}

	public synchronized void onLogout(NotLoggedInException t) {
		// notify all cached items of the logout, then start over with empty caches
		for (Iterator<ObtainedItem> iter = items.getLiveValues().iterator(); iter.hasNext();) {
			ObtainedItem item = iter.next();
			item.onElementEvent(null, EEventType.LOGOUT, t);
		}
		// Live items are notified before the map is replaced. The old root is notified before it
		// is replaced.
		items = new WeakValueMap(maxCacheSize);
		rootItem.onElementEvent(null, EEventType.LOGOUT, t);
		keyToItem.clear();
		rootItem = new RootItem();
	}

	/**
	 * The element must be readable. The root gets the element before the live items refresh.
	 */
	public synchronized void onLogin(GroupElement e) {
		assert e.isReadable();

		rootItem.onStateChanged(e, EEventType.LOGIN, null);
		// refresh all items
		for (Iterator<ObtainedItem> iter = items.getLiveValues().iterator(); iter.hasNext();) {
			ObtainedItem item = iter.next();
			item.refresh();
		}
	}
}
