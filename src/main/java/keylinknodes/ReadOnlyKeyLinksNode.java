/*
 * Key-links node for read-only access: it refuses to propagate keys and ignores requests to unlock
 * children.
 */
package keylinknodes;

import app.element.FolderElement2;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import keylinks.KeyLinks;
import keylinks.FolderKeyLinks;
import fetch.ElementResolver;

public class ReadOnlyKeyLinksNode extends KeyLinksNode {

	public ReadOnlyKeyLinksNode(final FolderElement2 root,
			final FolderKeyLinks fk) {
		super(root, fk);
	}

	@Override
	public void propagateKeys(final ElementResolver resolver,
			final KeyLinks nw) {
		// The inherited unlock ends with this call, so unlock on a read-only node throws after the
		// container's children are unlocked.
		throw new NotPossibleException();
	}

	/**
	 * Empty body, so calls on a read-only node leave children and key links unchanged.
	 */
	@Override
	protected void unlockChildren(final ElementResolver resolver,
			final ElementKey parent) {

	}
}
