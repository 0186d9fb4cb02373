/*
 * Callback for sync results; ElementSynchronizer calls onFinished with true after a real sync and
 * false when none was needed.
 */
package app.sync2;

import app.element.ContainerElement;

public interface SyncCallback {
	void onCompleted(final ContainerElement element);

	void onStatusChanged(final ContainerElement element, final boolean status);

	void onFinished(final ContainerElement element, final boolean finished);
}
