package app.transfer3;

import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.item.obtained.ObtainedItem;

/**
 * TransferListeners get notifications about transfers of items.
 */
public interface TransferListener {
	
	/**
	 * Receives an event for the given item; the payload object might be an attached exception.
	 * If no additional object is attached, the payload object is null.
	 * 
	 * @param item the item the event belongs to
	 * @param eventType the kind of event
	 * @param payload Object or null 
	 */
	public void onEvent(final ObtainedItem item, final EEventType eventType, final Object payload);

}
