/*
 * Turns the outcome of a group access request from ElementLoader into SyncCallback calls for the
 * loader's GroupElement.
 */
package app.access2;

import app.sync2.SyncCallback;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

class PublicElementListener implements ElementEventListener {
	final ElementLoader owner;
	private final SyncCallback store;

	PublicElementListener(ElementLoader owner, SyncCallback store) {
		this.owner = owner;
		this.store = store;
	}

	@Override
	public void onElementChanged(MetaElement element) {
		store.onStatusChanged(owner.element, true);
	}

	@Override
	public void onElementAvailable(MetaElement element) {
		// The element is marked ready before the store is told it finished.
		owner.element.ready = true;
		store.onFinished(owner.element, true);
	}

	@Override
	public void onError(ElementException e) {
		// Public elements count as available even when access fails; onElementAvailable ignores
		// its argument, so null is passed.
		if (owner.element.isPublic()) {
			onElementAvailable(null);
		} else {
			store.onCompleted(owner.element);
		}
	}
}
