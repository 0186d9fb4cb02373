/*
 * Load callback that posts a general event for the element's key once a finish or status change
 * reports success. Completion is ignored.
 */
package app.element;

import services.ServiceLocator;
import app.sync2.SyncCallback;
import com.lanladex.domain.meta.event.EEventType;

class RefreshListener implements SyncCallback {
final ContainerElement element;
	RefreshListener(ContainerElement element) {
		super();
		this.element = element;
	}

	@Override
	public void onFinished(ContainerElement container, boolean success) {
		if (success) {
			// No event is posted after a failed load.
			ServiceLocator.getEventManager().postEventByKey(element.getKeyKey(), null, EEventType.GENERAL);
		}
	}

	@Override
	public void onCompleted(ContainerElement container) {
	}

	@Override
	public void onStatusChanged(ContainerElement container, boolean success) {
		onFinished(container, success);
	}

}
