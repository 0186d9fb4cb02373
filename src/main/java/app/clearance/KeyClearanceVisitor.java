/*
 * Element action that applies one recovered symmetric key to the elements found under an expected
 * link key, leaving readable elements unchanged.
 */
package app.clearance;

import action.ElementAction;

import cipher.SymmetricKey;

import app.element.FolderElement2;

import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

/**
 * Applies the given key to visited elements that are not readable yet.
 * 
 */
public class KeyClearanceVisitor implements ElementAction {

	private ElementKey expectedKey;
	private SymmetricKey entry;

	public KeyClearanceVisitor(ElementKey key, SymmetricKey entry) {
		this.expectedKey = key;

		this.entry = entry;
	}

	@Override
	public boolean matches(ElementKey key) {
		// visiting our keys
		assert key.equals(expectedKey);

		// Every key is accepted; the assertion only checks, when assertions are enabled, that
		// events arrive for the expected key.
		return true;
	}

	@Override
	public void visit(MetaElement element) throws ElementUndecryptableException {
		if (!element.isReadable()) {
			((FolderElement2) element).applyKey(entry);
		}
	}

}
