package actions;

import action.ElementAction;

import cipher.SymmetricKey;

import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import meta.element.MetaElement;

/**
 * Looks an element up with a key already known for it: the element found is unlocked with that
 * key.
 */
public class LookupAction implements ElementAction {

	private final SymmetricKey key;

	public LookupAction(SymmetricKey key) {
		this.key = key;
	}

	@Override
	public void apply(MetaElement element) throws ElementUndecryptableException {
		if (!element.isReadable()) {
			element.tryUnlock(key);
		}
	}
}
