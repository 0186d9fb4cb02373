/*
 * Walks a tree of folder elements to unlock children and pass key links down to them. The
 * FolderKeyLinks held here supply the power, files and meta keys. Each walk first rotates one of
 * those keys from the node's own key, then hands all three current keys to each child's content
 * info through relinkKeys. unlock resolves the node's linked container, unlocks that container's
 * children and then propagates the container's links from this node.
 */
package keylinknodes;

import app.element.ContainerElement;
import app.element.FolderElement2;
import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import keylinks.KeyLinks;
import keylinks.FolderKeyLinks;
import fetch.ElementResolver;
import meta.element.MetaElement;

public class KeyLinksNode {

	/**
	 * Protected so that subclasses can cast it to a narrower type, as the root node does with
	 * GroupElement.
	 */
	protected FolderElement2 node;
	/**
	 * Shared state for the whole walk: the rotate calls change it, and each child later reads the
	 * rotated keys from it.
	 */
	private FolderKeyLinks keys;

	public KeyLinksNode(final FolderElement2 root, final FolderKeyLinks fk) {
		node = root;
		keys = fk;
	}

	public void unlock(final ElementResolver resolver)
			throws KeyLinksException, ElementUndecryptableException,
			NullKeyElementException {
		// The cast throws ClassCastException if the element found for the link key pair is not a
		// ContainerElement.
		ContainerElement el = (ContainerElement) resolver.findElement(node.getLinkKeyPair());
		el.newAccessView().unlockChildren(resolver, node.getKey());
		propagateKeys(resolver, el.getContentInfo());
	}

	protected void unlockChildren(final ElementResolver resolver,
			ElementKey skip) throws KeyLinksException,
			ElementUndecryptableException {
		ContainerElement el = (ContainerElement) resolver
				.findElement(node.getLinkKeyPair());
		el.newAccessView().unlockChildren(resolver, node.getKey());
		node.setFlag0();
		// The meta key is rotated before the loop so that every relinkKeys call below receives the
		// new meta key.
		keys.rotateMetaKey(node.getOwnKey(), el.getContentInfo());
		for (FolderElement2 me : (java.util.ArrayList<FolderElement2>) node.getAccessList().createKeys(resolver, el,
				el.getSubscriber(), ElementTypeGroups.CHILDREN)) {
			// A null skip means no child is skipped; otherwise the child whose key equals skip is
			// left untouched.
			if (skip != null && me.getKey().equals(skip))
				continue;
			// Only children that are not yet loaded are unlocked with the power key; loaded
			// children go straight to relinking.
			if (!me.isLoaded()) {
				try {
					me.getContentInfo().unlock(me, keys.getPowerKey());
				} catch (InvalidKeyButAlreadyUnlockedException e) {
					// An already-unlocked error surfaces to callers as a KeyLinksException.
					throw new KeyLinksException(e);
				}
			}
			assert me.isLoaded();
			me.getContentInfo().relinkKeys(me.getOwnKey(), keys.getPowerKey(),
					keys.getFilesKey(), keys.getMetaKey());
		}
	}

	public void propagateKeys(final ElementResolver resolver,
			final KeyLinks nw) {
		// The power key is rotated before the loop so that every child is relinked with the new
		// power key.
		keys.rotatePowerKey(node.getOwnKey(), nw);
		node.setFlag0();
		for (MetaElement me : (java.util.ArrayList<MetaElement>) node.getAccessList().createKeys(resolver, node,
				node.getSubscriber(), ElementTypeGroups.CHILDREN)) {
			FolderElement2 f = (FolderElement2) me;
			// Container children are only relinked. Other children recurse through their own
			// access view, with this node's content info as their new links, so the walk continues
			// down those branches.
			if (f.isContainer())
				f.getContentInfo().relinkKeys(f.getOwnKey(), keys.getPowerKey(),
						keys.getFilesKey(), keys.getMetaKey());
			else
				f.newAccessView().propagateKeys(resolver, node.getContentInfo());
		}
	}
}
