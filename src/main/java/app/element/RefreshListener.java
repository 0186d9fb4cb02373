package app.element;

import services.ServiceLocator;
import app.sync2.SyncCallback;

/**
 * After a successful load, schedules the element's location on the update queue. A status change
 * does the same; onCompleted does nothing.
 */
class RefreshListener implements SyncCallback {
final ContainerElement element;
	RefreshListener(ContainerElement element) {
		super();
		this.element = element;
	}

	@Override
	public void onFinished(ContainerElement container, boolean success) {
		if (success) {
			ServiceLocator.getInstance().getUpdateQueue().schedule(element.getLocation());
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
