/*
 * Detects, during a move, whether the target folder grants fewer keys or targets than the source
 * did, and if so re-propagates access onto the moved child folders. The parent-side visit of a
 * non-public source snapshots its keys and targets, and names the target as the next dependency.
 * At the target, the snapshot is compared with the target's own sets to decide `changed` and to
 * gather pendingKeys, which the move transaction passes to its notifications. applyDiff must run
 * after the children are moved; it works on the elements found under the destination key.
 */
package app.move;

import app.element.FolderElement2;
import app.element.UserElement;
import app.logging.ErrorReporter;
import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class KeyDiffVisitor extends DependencyResolver {
	/**
	 * Becomes true at a private target that lacks any snapshotted key or target, or when no
	 * snapshot exists. It gates the re-propagation in applyDiff.
	 */
	private boolean changed;
	/**
	 * True when the source has an owner collection. The source's subscriber then becomes a
	 * dependency, and applyDiff bumps the version of the destination's user element.
	 */
	private boolean hasLink;
	private ElementKey sourceKey;
	private ElementKey targetKey;
	private ElementKey[] childKeys;
	/**
	 * Stays null if the source is public or was never visited from the parent, and that null is
	 * what isOldKeysNull tests.
	 */
	private Set oldKeys;
	/**
	 * Null until the target is visited, so getPendingKeys returns null if read earlier.
	 */
	private HashSet pendingKeys;
	private Set oldTargets;
	public KeyDiffVisitor(ElementKey sourceKey, ElementKey targetKey, ElementKey[] childKeys) {
		this.sourceKey = sourceKey;
		this.targetKey = targetKey;
		this.childKeys = childKeys;
	}
	@Override
	public Collection collectDependencies(MetaElement elem, boolean fromParent) {
		try {
			// lets the ElementException catch below compile; it is thrown without being declared
			if (false) {
			    throw (ElementException) null;
			}
			// The source counts only on the visit from its parent. Its returned list makes the
			// target, and with a link the subscriber, visited next.
			if (fromParent && elem.getKey().equals(sourceKey))  {
				FolderElement2 source = (FolderElement2) elem;
				if (!source.isPublic()) {
					oldKeys = new HashSet();
					oldTargets = new HashSet();
					source.collectKeysInto2(oldKeys);
					source.collectKeys(oldTargets);
				}
				hasLink = source.getOwnerCollection() != null;
				ArrayList keys = new ArrayList();
				keys.add(targetKey);
				if (hasLink) {
					keys.add(source.getSubscriber());
				}
				return keys;
			}
			if (fromParent) {
				return null;
			}
			if (elem.getKey().equals(targetKey)) {
				FolderElement2 target = (FolderElement2) elem;
				pendingKeys = new HashSet();
				// A public target, given a snapshot, gets only WORLD as a pending key and leaves
				// `changed` false, so no re-propagation follows.
				if (target.isPublic()) {
					if (!isOldKeysNull()) {
						pendingKeys.add(ElementKey.WORLD);
					}
				}
				else {
					if (!isOldKeysNull()) {
						Set newKeys = new HashSet();
						target.collectKeysInto2(newKeys);
						// Example: old keys {a,b} and new keys {a,c}. Since b is missing,
						// `changed` becomes true and the loop stops early, and the next loop adds
						// c's element to pendingKeys.
						for (Iterator it = oldKeys.iterator(); it.hasNext();) {
							KeyKey kk = (KeyKey)it.next();
							if (!newKeys.contains(kk)) {
								changed = true;
								break;
							}
						}
						//find newly added children
						for (Iterator it = newKeys.iterator(); it.hasNext();) {
							KeyKey kk = (KeyKey)it.next();
							// Entries whose element has type 10 are never added to pendingKeys.
							if (!oldKeys.contains(kk) && kk.elem.getElementType() != 10) {
								pendingKeys.add(kk.elem);
							}
						}
						Set newTargets = new HashSet();
						target.collectKeys(newTargets);
						//find newly added targets
						for (Iterator it = newTargets.iterator(); it.hasNext();) {
							ElementKey k = (ElementKey)it.next();
							if (!oldTargets.contains(k)) {
								pendingKeys.add(k);
							}
						}
						// The target check runs only when no key was lost. removeAll empties
						// matching entries out of the snapshot itself, so oldTargets cannot be
						// compared again afterwards.
						if (!changed) {//check if targets removed
							oldTargets.removeAll(newTargets);
							if (!oldTargets.isEmpty()) {
								changed = true;
							}
						}
					}
					else {
						// A private target with no snapshot always counts as changed.
						changed = true;
					}
				}
				// Returning the children makes their subtrees visited, where folders yield
				// typeGroupA keys and user elements stop.
				if (changed) {
					ArrayList keys = new ArrayList(childKeys.length);
					for (int i = 0; i < childKeys.length; i++) {
						keys.add(childKeys[i]);
					}
					return keys;
				}
				else {
					return null;
				}
			}			
			if (elem instanceof UserElement) {
				return null;
			}
			if (elem instanceof FolderElement2) {
				FolderElement2 f = (FolderElement2) elem;
				return f.getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupA);
			}
			return null;
		} catch (ElementException ce) {
			ErrorReporter.reportError(ce);
		}
		return null;
	}
	private boolean isOldKeysNull() {
		if (oldKeys == null)
			return true;
		else 
			return false;
	}
	@Override
	public void propagateError(ElementException ce) {
	}
	@Override
	public boolean shouldSkip(MetaElement elem) {
		return true;
	}
	public HashSet getPendingKeys() {
		return pendingKeys;
	}
	/**
	 * For each child folder, key links are propagated, then keys through a fresh access view, then
	 * key links again, all against the new root's content info.
	 */
	public void applyDiff(FolderElement2 newRoot, ElementKey dk, TransactionElements elements) throws KeyLinksException {
		if (changed) {
			for (int i = 0; i < childKeys.length; i++) {
				ElementKey k = childKeys[i];	
				MetaElement child = elements.findElement(new KeyKey(dk, k));
				if (child instanceof FolderElement2) {
					FolderElement2 f = (FolderElement2) child;
					f.propagateKeyLinks(elements, newRoot.getContentInfo());
					f.newAccessView().propagateKeys(elements, newRoot.getContentInfo());
					f.propagateKeyLinks(elements, newRoot.getContentInfo());
				}
			}
		}
		// Runs even when `changed` is false; the element at KeyKey(dk) must be a UserElement.
		if (hasLink) {
			((UserElement)elements.findElement(new KeyKey(dk))).incrementVersion();
		}
	}
}
