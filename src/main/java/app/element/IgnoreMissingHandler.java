/*
 * Failure handler used by listChildInfo. Errors reporting that an element does not exist are
 * swallowed, and all others are rethrown.
 */
package app.element;

import app.element3.FailureListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;

class IgnoreMissingHandler implements FailureListener {
	final ContainerElement element;

	IgnoreMissingHandler(ContainerElement element) {
		this.element = element;
	}

	@Override
	public void onFailure(ElementKey key, ElementException exception) throws ElementException {
		if (!exception.doesNotExist()) {
			throw exception;
		}
	}
}
