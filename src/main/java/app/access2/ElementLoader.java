/*
 * Starts access to a group when a stamp is delivered, and sends the outcome to the sync callback
 * through a PublicElementListener.
 */
package app.access2;

import app.sync2.SyncCallback;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.database.stamp.StampListener;

class ElementLoader implements StampListener {
	final GroupElement element;
	private final SyncCallback store;

	ElementLoader(GroupElement element, SyncCallback store) {
		this.element = element;
		this.store = store;
	}

	@Override
	public void onStamp(int stamp) {
		try {
			if (false) {
				throw (ElementException) null;
			}
			element.requestAccess(element.getCryptoContext(), element.getCurrentUser(), new PublicElementListener(this, store));
		} catch (ElementException e) {
			// A failed request is reported to the store as completed, the same end the listener
			// uses for private elements.
			store.onCompleted(element);
		}
	}

	@Override
	public void onFailure() {
		// A failed stamp lookup runs the same access request as a delivered stamp.
		onStamp(0);
	}
}
