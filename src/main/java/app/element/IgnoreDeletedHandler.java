/*
 * Failure handler that lets a deletion of the very key being processed pass silently. Any other
 * failure, including a deletion reported for a different key, is rethrown.
 */
package app.element;

import app.element3.FailureListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;

class IgnoreDeletedHandler implements FailureListener {
	final FolderElement2 element;

	IgnoreDeletedHandler(FolderElement2 element) {
		this.element = element;
	}

	@Override
	public void onFailure(ElementKey key, ElementException exception) throws ElementException {
		if (exception.getKey().equals(key)) {
			if (exception instanceof ElementDeletedException) {
				return;
			}
			if (exception instanceof ElementDeletedException) {
				return;
			}
		}
		throw exception;
	}
}
