/*
 * Wraps a SyncCallback so that callbacks about a loaded container are reported as being about a
 * FolderElement2. Before finish and status-change callbacks go on, the element is brought up to
 * date with the container's access state.
 */
package app.element;

import app.access.AccessEntry;
import services.ServiceLocator;
import app.sync2.SyncCallback;
import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

/**
 * Applies the latest state of parent to element, then delegates callbacks.
 */
class DelegatingListener implements SyncCallback {
final FolderElement2 element;
	private final SyncCallback delegate;
	DelegatingListener(FolderElement2 element,
			SyncCallback callback) {
		this.element = element;
		this.delegate = callback;
	}

	@Override
	public void onFinished(ContainerElement container, boolean success) {
		applyChange(container);
		delegate.onFinished(element, success);
	}

	/**
	 * If the container is unlocked, the element is unlocked with the container's power key.
	 * Otherwise, when the element has write keys, any share entry for it is applied. Decryption
	 * and already-unlocked errors are swallowed so the delegate is still called.
	 */
	private void applyChange(ContainerElement container) {
		try {
			if (container.isUnlocked()) {
				element.getContentInfo().unlock(element, container.getContentInfo().getPowerKey());
			} else if (element.getContentInfo().hasWriteKeys()) {
				AccessEntry sync = ServiceLocator.getInstance().getShareManager().getStateIndex(element.getSubscriber()).getShare(element.getKey());
				if (sync!=null) {
					sync.applyTo(element);
				}
			}
		} catch (ElementUndecryptableException | InvalidKeyButAlreadyUnlockedException e) {
		}
	}

	@Override
	public void onStatusChanged(ContainerElement container, boolean success) {
		applyChange(container);
		// The delegate receives the element's own unlocked state, not the container's success
		// flag.
		delegate.onStatusChanged(element, element.isUnlocked());
	}

	@Override
	public void onCompleted(ContainerElement container) {
		delegate.onCompleted(element);
	}
}
