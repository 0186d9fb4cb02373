/*
 * Action run on a fetched node element: it tries to unlock the element with the value of the
 * KeyEntry it was built for, and lets an ElementUndecryptableException reach the caller.
 */
package app.sync2;

import com.lanladex.common.domain.KeyEntry;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

class KeyedNodeListener extends action.ElementActionBase {
	final ElementSynchronizer owner;

	private final KeyEntry node;

	KeyedNodeListener(final ElementSynchronizer synchronizer,
			final KeyEntry newNode) {
		owner = synchronizer;
		node = newNode;
	}

	public void apply(final MetaElement element)
			throws ElementUndecryptableException {
		try {
			element.tryUnlock(node.getValue());
		} catch (ElementUndecryptableException e) {
			throw e;
		}
	}
}
