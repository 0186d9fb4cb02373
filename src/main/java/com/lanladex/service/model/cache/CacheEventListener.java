/*
 * Routes meta events from the event manager to the item cache and to single cached items. The
 * constructor registers this listener with the event manager and attaches an ItemCacheCallback to
 * the transfer node index, and each login attaches another. Login and logout events update the
 * cache first, then the cached item for the event key receives the event with the element's
 * current view.
 */
package com.lanladex.service.model.cache;

import app.element.GroupElement;
import app.logging.ErrorReporter;
import services.ServiceLocator;
import meta.element.MetaElement;

import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.EventListener;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.model.item.obtained.ObtainedItem;

public class CacheEventListener implements EventListener {

	private ItemCache cache;

	public CacheEventListener(ItemCache cache) {
		this.cache = cache;

		ServiceLocator.getEventManager().setEventListener(this);
		registerListener();
	}

	public void onEvent(MetaEvent me) {
		// The item is looked up before the login or logout is applied to the cache.
		ObtainedItem item = cache.getItemByKey(me.key.elem);
		try {
			if (me.type == EEventType.LOGIN) {
				onLogin((GroupElement) me.element);
			} else if (me.type == EEventType.LOGOUT) {
				// Clearing the element makes the item below receive a null view on logout.
				me.element = null;
				onLogout((NotLoggedInException) me.data);
			}
			if (item != null) {
				item.onEvent(me.element == null ? null : (MetaElement) me.element.getCurrentView(), me.type, me.data);
			}
		} catch (ClassCastException e) {
			// If any of the casts above fails, the event and item are reported and the event is
			// dropped rather than rethrown.
			ErrorReporter.reportErrorWithComment("Got event " + me + " for item " + item, e);
		}
	}

	public synchronized void onLogin(GroupElement e) {
		assert e != null;
		cache.onLogin(e);

		// re-register the job listener for the new login
		registerListener();
	}

	private void registerListener() {
		ServiceLocator.getTransferService().getNodeIndex().addJobListener(new ItemCacheCallback(cache));

	}

	public void onLogout(NotLoggedInException t) {
		cache.onLogout(t);
	}

	public void onItemEvent(long itemKey, EEventType eventType) {
		assert eventType != EEventType.LOGIN && eventType != EEventType.LOGOUT;
		// we only use the id, the type is as such irrelevant
		ObtainedItem item = cache.getItemById(itemKey);
		if (item != null) {
			item.onEvent(null, eventType, null);
		}
	}

}
