/*
 * Gathers the element keys sealed in one member's key block, re-links page indexes to those keys
 * and drops groups whose element no longer exists. Traversal fills keyMap (group key to element
 * key) and groupedKeys (element key to the group keys sealed to it). propagateError prunes both
 * maps and records the removed groups. applyKeys, collectRemoved and applyRemoved act on that
 * state, so they must follow the traversal of a single-page root.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;
import app.access2.Group;
import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.PageIndex;
import app.access2.PagedElementList;
import app.access2.SealedKey;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import meta.element.MetaElement;
import app.element.UserElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KeyVersionTargetFinder extends DependencyResolver {
	private ElementKey rootKey;
	/**
	 * Group keys whose sealed element was reported missing; filled by propagateError.
	 */
	private ArrayList removedKeys;
	public HashMap keyMap;
	private SymmetricKey keyVersion;
	private Set excluded;
	private HashMap groupedKeys;

	public KeyVersionTargetFinder(ElementKey rootKey, Set exclude) {
		this.rootKey = rootKey;
		this.excluded=exclude;
		removedKeys=new ArrayList();
	}
	
	@Override
	public ArrayList collectDependencies(MetaElement element, boolean root) throws ElementUndecryptableException, NullKeyElementException {
		if (root && element instanceof GroupElement) {
			GroupElement group=(GroupElement) element;
			PagedElementList afl=group.getKeyTree().getMember(rootKey).getAccessList();
			assert afl.getLastPageKey()!=null;
			ArrayList meta=new ArrayList();
			// Handles only a single-page access list. With more pages the returned list stays
			// empty and keyMap stays null, which hasKeyMap reports. Keys in the block are later
			// decrypted with the translated read key.
			if (afl.isSinglePage()) {
				try {
					keyVersion=afl.translateKey(group.getReadKey());
				} catch (KeyVersionException e) {
					throw new ApplicationRuntimeException(e);
				}
				keyMap=new HashMap();
				groupedKeys=new HashMap();
				meta.add(afl.getLastPageKey());
			}
			return meta;
		} else if (root)
			return null;
		else {
			if (element instanceof KeyBlock) {
				try {
					assert keyMap!=null;
					ArrayList result=new ArrayList();
					KeyBlock keyBlock=(KeyBlock) element;
					// Example: sealed keys G1 to E1, G2 to E1 and G3 to E2 give keyMap {G1:E1,
					// G2:E1, G3:E2}, groupedKeys {E1:[G1,G2], E2:[G3]} and result [E1, E1, E2].
					for (SealedKey sealedKey:keyBlock.getKeys()) {
						ElementKey groupKey=sealedKey.getOwnerKey();
						ElementKey elementKey=sealedKey.decryptKey(keyVersion);
						keyMap.put(groupKey, elementKey);
						ArrayList peers=(ArrayList) groupedKeys.get(elementKey);
						if (peers==null) {
							peers=new ArrayList();
							groupedKeys.put(elementKey, peers);
						}
						peers.add(groupKey);
						result.add(elementKey);
					}
					return result;
				} catch (KeyVersionException e) {
					throw new ApplicationRuntimeException(e);
				}
			} else {
				// An element listed in groupedKeys depends on the groups sealed to it, so E1 from
				// the example returns [G1, G2]. Any other element returns null.
				if (groupedKeys.containsKey(element.getKey())) {
					return (ArrayList) groupedKeys.get(element.getKey());
				} else {
					return null;
				}
			}
		}
	}

	@Override
	public void propagateError(ElementException exception)
			throws ElementException {
		// Absorbs only a missing type-11 element, and only after a root has set up the maps; its
		// groups leave keyMap and move to removedKeys. In the example, a missing E1 leaves keyMap
		// {G3:E2} and removedKeys [G1, G2]. A missing type-11 key that has no groups is still
		// absorbed; any other error is rethrown.
		if (exception.doesNotExist()) {
			if (exception.getKey().getElementType()==11 && groupedKeys!=null) {
				ElementKey elementKey=exception.getKey();
				ArrayList correspondingGroups=(ArrayList) groupedKeys.remove(elementKey);
				if (correspondingGroups!=null) {
					for (ElementKey group:(ArrayList<ElementKey>)correspondingGroups) {
						ElementKey localKey = (ElementKey) keyMap.remove(group);
						assert localKey!=null && localKey.equals(exception.getKey());
						removedKeys.add(group);
					}
				}
				return;
			}
		}
		throw exception;
	}
	
	@Override
	public ElementKey chooseKey(ElementKey k1, ElementKey k2) {
		// Returns the second key when it is of type 11, otherwise the first.
		if (k2.isOfType((byte) 11))
			return k2;
		else
			return k1;
	}
	
	@Override
	public boolean shouldSkip(MetaElement element) {
		// Traverses only user elements and excluded keys; everything else is skipped.
		if ((element instanceof UserElement) || excluded.contains(element.getKey())) {
			return false;
		} else
			return true;
	}

	public boolean hasKeyMap() {
		if (keyMap!=null)
			return true;
		else
			return false;
	}

	public void applyKeys(GroupElement oldGroup, TransactionElements ctx) throws ElementUndecryptableException {
		assert hasKeyMap();
		Group newGroup = oldGroup.getKeyTree().getMember(rootKey);
		for (Map.Entry<ElementKey,ElementKey> entry:((Map<ElementKey,ElementKey>) keyMap).entrySet()) {
			// Entries whose group key is in excluded are left unchanged.
			if (!excluded.contains(entry.getKey())) {
				ElementKey oldKey=entry.getKey();
				// Re-initialises the page index stored under the old group for this group key. It
				// uses the user element found by the element key and the new member group, and
				// keeps the index's link key.
				PageIndex pageIndex=(PageIndex) ctx.findElement(new KeyKey(oldGroup.getKey(), oldKey));
				ElementKey newKey=entry.getValue();
				UserElement user=(UserElement) oldGroup.getCryptoContext().getByKeys(newKey,newKey);
				assert pageIndex.getElementKey().equals(newGroup.getKey());
				pageIndex.initialize(user, newGroup, pageIndex.getLinkKey());
			}
		}
	}
	
	public void collectRemoved(ArrayList target) {
		target.addAll(removedKeys);
	}

	public void applyRemoved(TransactionElements ctx,
			GroupElement newGroup) {
		// Removes keys only from the member's last key block, which matches the single-page case
		// that traversal handles.
		if (!removedKeys.isEmpty()) {
			PagedElementList afl = newGroup.getKeyTree().getMember(rootKey).getAccessList();
			KeyBlock keyBlock = (KeyBlock) ctx.findElement(new KeyKey(newGroup.getKey(),afl.getLastPageKey()));
			for (ElementKey key:(ArrayList<ElementKey>)removedKeys) {
				keyBlock.removeKey(afl, key);
			}
		}
	}

	public ElementKey getRootKey() {
		return rootKey;
	}
	
}
