/*
 * Key-links node for a group root. Its key comes either from the group's own key tree or from the
 * caller, and it is wrapped in ReadOnlyKeyLinks before being propagated to the children. This node
 * cannot be used to unlock children.
 */
package keylinknodes;

import app.access2.GroupElement;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import keylinks.FolderKeyLinks;
import keylinks.ReadOnlyKeyLinks;
import fetch.ElementResolver;

public class RootKeyLinksNode extends KeyLinksNode {

	public RootKeyLinksNode(final GroupElement root, final FolderKeyLinks fk) {
		super(root, fk);
	}

	@Override
	public void unlock(final ElementResolver resolver)
			throws ElementUndecryptableException, NullKeyElementException {
		// The cast holds because the constructor only accepts a GroupElement.
		GroupElement g = (GroupElement) node;
		// resolveKey is only valid when the group has a key tree; with assertions disabled, this
		// check is skipped.
		assert g.hasKeyTree();
		SymmetricKey k = g.resolveKey();
		propagateKeys(resolver, new ReadOnlyKeyLinks(k));
	}

	/**
	 * Same as unlock, but it takes the key from the caller and skips resolveKey and the key-tree
	 * check.
	 */
	public void unlockWith(final ElementResolver resolver, final SymmetricKey k) {
		propagateKeys(resolver, new ReadOnlyKeyLinks(k));
	}

	@Override
	protected void unlockChildren(final ElementResolver resolver,
			final ElementKey skip) {
		// Any unlockChildren call on a root, including one made through inherited code, throws.
		throw new NotPossibleException();
	}
}
