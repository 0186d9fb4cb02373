/*
 * Fans each transfer event out through its weak observer list by wrapping it in a
 * TransferEventTask for forEachLive.
 */
package app.transfer3;

import com.lanladex.common.tools.WeakObserverList;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.item.obtained.ObtainedItem;

public class TransferNotifier extends WeakObserverList implements TransferListener {
	
	public void onEvent(final ObtainedItem item, final EEventType eventType, final Object payload) {
		forEachLive(new TransferEventTask(this, item, eventType, payload));
	}
}
