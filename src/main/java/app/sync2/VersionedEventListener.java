/*
 * Forwards element events to its ElementSynchronizer, dropping any element whose version2 is not
 * above the last one forwarded. The counter starts at -1, so the first element with version2 of 0
 * or more passes. Changes and availability are handled alike, and errors pass straight through.
 */
package app.sync2;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

class VersionedEventListener implements ElementEventListener {
	final ElementSynchronizer owner;

	private int version;

	VersionedEventListener(final ElementSynchronizer synchronizer) {
		owner = synchronizer;
		version = -1;
	}

	public void onElementChanged(final MetaElement update) {
		onElementAvailable(update);
	}

	public void onElementAvailable(final MetaElement newElement) {
		if (newElement.getVersion2() <= version) {
			return;
		}

		version = newElement.getVersion2();
		owner.onElementUpdate(newElement);
	}

	public void onError(final ElementException e) {
		owner.onError(e);
	}
}
