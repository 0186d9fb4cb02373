/*
 * Holds one transfer event for delivery; TransferNotifier hands it to forEachLive, and accept
 * casts each observer it receives to TransferListener and passes on the item, type and payload.
 */
package app.transfer3;

import com.lanladex.common.tools.ValueCallback;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.item.obtained.ObtainedItem;

class TransferEventTask implements ValueCallback {
	
	final TransferNotifier owner;
	private final ObtainedItem item;
	private final EEventType eventType;
	private final Object payload;
	
	TransferEventTask(TransferNotifier owner, ObtainedItem item, EEventType eventType, final Object payload) {
		this.owner = owner;
		this.item = item;
		this.eventType = eventType;
		this.payload = payload;
	}
	
	public void deliver(TransferListener listener) {
		listener.onEvent(item, eventType, payload);
	}

	/**
	 * Observers passed here must be TransferListeners.
	 */
	public void accept(Object listener) {
		deliver((TransferListener)listener);
	}
}
