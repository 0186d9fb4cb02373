/*
 * Bridges sync callbacks to an element listener on behalf of a NotifyingListener. The owner's
 * notified flag ensures the listener hears about its element at most once.
 */
package app.element;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import app.sync2.SyncCallback;

class NotifyingListener2 implements SyncCallback {
final NotifyingListener owner;
	private final ElementEventListener listener;
	NotifyingListener2(NotifyingListener owner,
			ElementEventListener eventListener) {
		super();
		this.owner=owner;
		this.listener=eventListener;
	}
	@Override
	public void onCompleted(ContainerElement container) {
		// Completion is handled as a finish.
		onFinished(container, false);
	}
	@Override
	public void onFinished(ContainerElement container, boolean success) {
		// An undecryptable container marks the owner as notified and reports the error, so no
		// availability event can follow.
		try {
			notifyOnce(container);
		} catch (ElementUndecryptableException e) {
			this.owner.notified=true;
			listener.onError(e);
		}
	}
	@Override
	public void onStatusChanged(ContainerElement container, boolean success) {
		// Failures here are swallowed and the flag stays unset, so a later finish can still unlock
		// and notify.
		try {
			notifyOnce(container);
		} catch (ElementUndecryptableException e) {
		}
	}

	/**
	 * The flag is set only after unlocking succeeds, and before the listener is called.
	 */
	private void notifyOnce(ContainerElement container) throws ElementUndecryptableException {
		if (!this.owner.notified) {
			this.owner.owner.unlockWithElement(container);
			owner.notified=true;
			listener.onElementAvailable(this.owner.owner);
		}
	}
}
