/*
 * Tracks which elements are shared from which folder and sends each change to the right index. The
 * user's root folder uses one ElementSharingManager, and every other folder gets a ShareRegistry
 * created on demand. An update stores the new clearance collection, unshares entries that were in
 * the previous collection but not the new one, then propagates the new set, through a PendingShare
 * for non-root folders. The removal paths lock on this, while shareInfos has its own lock.
 */
package app.sharing;

import app.access.AccessEntry;
import app.access.ElementBase;
import app.access.PasswordCategory;
import app.element.Element;
import app.element.GroupElement;
import app.element.UserElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.elements.structure.fields.ElementKeyIndex;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

public class ShareManager {
    /**
     * Share info elements by key, guarded by locking this map.
     */
    private Map shareInfos;
    /**
     * The last clearance collection per share info key, used to find dropped entries on the next
     * addShareInfo.
     */
    private Map shareMembers;
    /**
     * The last clearance collection per element key from updateElementShares, in the same role as
     * shareMembers.
     */
    private Map pendingLinks;
    /**
     * Folder key to its ShareRegistry, filled lazily by getStateIndex.
     */
    private Map stateIndexes;

    private ElementSharingManager rootIndex;
    private ElementKey userRootKey;

    /**
     * With this constructor userRootKey stays null, so every folder takes the ShareRegistry
     * branch.
     */
    public ShareManager() {
        shareInfos = new THashMap();
        shareMembers = new THashMap();
        pendingLinks = new THashMap();
        stateIndexes = new THashMap();

    }

    public ShareManager(UserAccount account, GroupElement ownerGroup) {
        this();
        userRootKey = account.getAccountKey();
        rootIndex = new ElementSharingManager();
    }

    public void updateElementShares(ElementKey target, PasswordCategory element, ElementKeyIndex elements, ShareListener listener) {

        // A null index is treated as having no keys.
        Collection neww = element.clearancesFor(elements == null ? new ElementKey[0] : elements.getKeys());
        // put returns the previous collection, so old holds the last shared set, or null on the
        // first call.
        Collection old = (Collection) pendingLinks.put(element.getKey(), neww);

        // Old entries missing from the new set are unshared before the new set is propagated.
        removeUnlisted(target, element.getKey(), old, neww);
        propagateShare(target, element.getGroupKeyPair(), listener, neww);

    }

    public void addShareInfo(ElementBase infoElement, ShareListener listener) {
        synchronized (shareInfos) {
            shareInfos.put(infoElement.getKey(), infoElement);

            Collection old = (Collection) shareMembers.put(infoElement.getKey(), infoElement.getClearances());

            removeUnlisted(infoElement.getSubscriber(), infoElement.getKey(), old, infoElement.getClearances());
        }

        propagateShare(infoElement.getSubscriber(), infoElement.getSharingKey(), listener, infoElement.getClearances());
    }

    private void propagateShare(ElementKey target, KeyKey keyKey, ShareListener listener, Collection shares) {

        // Root shares go straight into rootIndex and complete right away; other folders complete
        // only when their clearance steps finish.
        if (target.equals(userRootKey)) {
            rootIndex.startSharing(target, keyKey, shares);
            if (listener != null) {
                listener.onComplete(keyKey.elem);
            }
        } else {
            new PendingShare(keyKey, getStateIndex(target), target, shares, listener).start();
        }

    }


    /**
     * Synchronized on this, the same monitor the removal paths use, so lazy creation cannot make
     * two registries for one folder.
     */
    public synchronized ShareRegistry getStateIndex(ElementKey folder) {
        ShareRegistry sharing = (ShareRegistry) stateIndexes.get(folder);
        if (sharing == null) {
            sharing = new ShareRegistry();
            stateIndexes.put(folder, sharing);
        }
        return sharing;
    }

    public ElementKey getUserRootKey() {
        return userRootKey;
    }

    /**
     * Shares each listed element with the world unless it is already shared: with missing {a, b}
     * and a already world-shared at root, only b is added.
     */
    public void addShares(final ElementKey folder, Collection missing, ShareListener listener) {
        ArrayList toShare = new ArrayList(missing.size());

        if (folder.equals(userRootKey)) {

            ElementSharingManager tmpRoot = rootIndex;
            for (Iterator iterator = missing.iterator(); iterator.hasNext(); ) {
                // A one-element array lets WorldShareListener set the flag from inside the
                // callback.
                boolean shared[] = new boolean[1];
                ElementKey element = (ElementKey) iterator.next();
                tmpRoot.forEachSharedKey(element, new WorldShareListener(this, shared));
                if (!shared[0]) {
                    toShare.add(new AccessEntry(element));
                }

            }
            if (!toShare.isEmpty()) {
                tmpRoot.startSharing(folder, KeyKey.WORLD, toShare);
            }
            // The root path reports completion right away, even when nothing was added.
            if (listener != null) {
                listener.onComplete(ElementKey.WORLD);
            }
        } else {
            ShareRegistry stateIndex = getStateIndex(folder);
            for (Iterator iterator = missing.iterator(); iterator.hasNext(); ) {
                ElementKey element = (ElementKey) iterator.next();
                // On a non-root folder, any existing share for the element, world or not, counts
                // as shared.
                AccessEntry share = stateIndex.getShare(element);

                if (share == null) {
                    toShare.add(new AccessEntry(element));
                }
            }
            if (toShare.isEmpty()) {
                if (listener != null) {
                    listener.onComplete(ElementKey.WORLD);
                }
            } else {
                new PendingShare(KeyKey.WORLD, stateIndex, folder, toShare, listener).start();
            }
        }
    }

    private void removeUnlisted(final ElementKey target, ElementKey subscriber,
                                Collection old, Collection neww) {

        // Nothing shared before means nothing to remove.
        if (old == null || old.isEmpty()) return;

        if (target.equals(userRootKey)) {
            synchronized (this) {
                ElementSharingManager tmpRoot = rootIndex;
                for (Iterator iterator = old.iterator(); iterator.hasNext(); ) {
                    AccessEntry entry = (AccessEntry) iterator.next();
                    // The comparison relies on AccessEntry equality; each dropped entry is
                    // unshared from the key made of target and subscriber.
                    if (!neww.contains(entry)) {
                        tmpRoot.stopSharing(target, entry.getElementKey(), new KeyKey(target, subscriber));
                    }
                }
            }
        } else {
            synchronized (this) {
                // Uses get rather than getStateIndex, so a removal never creates a registry for a
                // folder that has none.
                ShareRegistry sharing = (ShareRegistry) stateIndexes.get(target);
                if (sharing != null) {
                    for (Iterator iterator = old.iterator(); iterator.hasNext(); ) {
                        AccessEntry entry = (AccessEntry) iterator.next();
                        if (!neww.contains(entry)) {
                            sharing.removeShare(target, entry, new KeyKey(target, subscriber));
                        }
                    }
                }
            }
        }
    }

    public void removeShares(final ElementKey folder, ArrayList removed) {

        if (folder.equals(userRootKey)) {
            synchronized (this) {
                for (ListIterator iterator = removed.listIterator(); iterator.hasNext(); ) {
                    ElementKey element = (ElementKey) iterator.next();
                    rootIndex.stopSharing(folder, element, KeyKey.WORLD);
                }
            }
        } else {
            synchronized (this) {
                ShareRegistry sharing = (ShareRegistry) stateIndexes.get(folder);
                if (sharing != null) {
                    for (ListIterator iterator = removed.listIterator(); iterator.hasNext(); ) {
                        ElementKey element = (ElementKey) iterator.next();
                        // A fresh AccessEntry for the element is matched against the stored ones
                        // by equality.
                        AccessEntry entry = new AccessEntry(element);
                        sharing.removeShare(folder, entry, KeyKey.WORLD);
                    }
                }
            }
        }
    }

    /**
     * Discards all share state for the folder; a non-root registry is recreated empty on the next
     * getStateIndex call.
     */
    public synchronized void resetElement(ElementKey key) {
        if (key.equals(userRootKey)) {
            rootIndex = new ElementSharingManager();
        } else {
            stateIndexes.remove(key);
        }
    }


    public ElementSharingManager getRootIndex() {
        return rootIndex;
    }

    public boolean hasAccess(GroupElement ownerGroup, ElementKey[] path) {

        // path[0] must be of type 11; a one-element path, or one that starts at the owner group's
        // subscriber, is always allowed.
        assert path[0].getElementType() == 11;

        if (path.length == 1) {
            return true;
        }
        if (path[0].equals(ownerGroup.getSubscriber())) return true;

        // Opens the user element for path[0] and invalidates it before the share lookup.
        UserElement userElement = (UserElement) ownerGroup.getCryptoContext().openElement(null, new KeyKey(path[0]), true);
        userElement.invalidate();

        // getStateIndex may create an empty registry here, which then denies access.
        ShareRegistry sharing = getStateIndex(path[0]);

        // Access is granted if any element after the first has a share in that folder's registry.
        for (int i = 1; i < path.length; i++) {
            if (sharing.hasShare(path[i])) {
                return true;
            }
        }

        return false;
    }

    public Collection getSharedWith(Element element) {
        Collection sharedWith;
        // Root elements ask rootIndex for their sharers; other elements get the key share's live
        // keys list, not a copy, or null if there is no key share.
        if (element.getSubscriber().equals(userRootKey)) {
            sharedWith = getRootIndex().collectSharers(element.getKey());
        } else {
            ShareEntry sharing = getStateIndex(element.getSubscriber()).getKeyShare(element.getKey());
            if (sharing == null) {
                sharedWith = null;
            } else {
                sharedWith = sharing.keys;
            }
        }
        return sharedWith;
    }

    public void storeShareInfo(ElementBase meta) {
        // Unlike addShareInfo, this stores the element without touching clearances or propagating
        // anything.
        synchronized (shareInfos) {
            shareInfos.put(meta.getKey(), meta);
        }
    }
}
