/*
 * Holds one folder's share state in two maps: access entries by element key, and key shares by
 * target key. putShare and addKeyShare build that state. removeShare deletes an entry, strips the
 * recipient from key shares tied to it, then posts a SHARING_STATUS event for each changed key. No
 * locking is done in this class.
 */
package app.sharing;

import app.access.AccessEntry;

import services.ServiceLocator;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.EEventType;

import crypto2.PrivateKey;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

public class ShareRegistry {
    /**
     * Element key to AccessEntry.
     */
    private Map elementShares = new THashMap();
    /**
     * Target key to the ShareEntry holding its recipients and key state.
     */
    private Map keyShares = new THashMap();

    public AccessEntry getShare(ElementKey target) {
        return (AccessEntry) elementShares.get(target);
    }

    public PrivateKey getShareInfo(ElementKey key) {
        AccessEntry share = (AccessEntry) elementShares.get(key);
        if (share == null) return null;
        return share.getContact();
    }

    public SymmetricKey getShareState(ElementKey key) {
        ShareEntry share = (ShareEntry) keyShares.get(key);
        if (share == null) return null;
        return share.state;
    }


    public void removeShare(ElementKey folder, AccessEntry share, KeyKey target) {

        // Removes by value, so the entry goes whatever key it was stored under; only the first
        // equal value is removed, and nothing else runs when none matches.
        if (elementShares.values().remove(share)) {

            ArrayList changed = new ArrayList();

            Iterator iterator = keyShares.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((ShareEntry) entry.getValue()).elements.equals(share.getElementKey())) {
                    // Drops the recipient; a key share left with no recipients is deleted through
                    // the iterator, which avoids a ConcurrentModificationException.
                    if (((ShareEntry) entry.getValue()).keys.remove(target)) {
                        if (((ShareEntry) entry.getValue()).keys.isEmpty()) {
                            iterator.remove();
                        }
                        // Each changed key share is recorded as the folder plus its target key.
                        changed.add(new KeyKey(folder, (ElementKey) entry.getKey()));
                    }
                }
            }
            // Events are posted only after the scan has finished.
            for (ListIterator iterator2 = changed.listIterator(); iterator2.hasNext(); ) {
                KeyKey key = (KeyKey) iterator2.next();
                notifyShareChanged(key);
            }
        }

    }

    private void notifyShareChanged(KeyKey eventSource) {
        ServiceLocator.getEventManager().postEventByKey(eventSource, null, EEventType.SHARING_STATUS);

    }

    public boolean hasShare(ElementKey key) {

        return elementShares.containsKey(key);
    }

    public boolean isShared(ElementKey elem) {
        // An element counts as shared if its key appears in either map.
        if (!keyShares.containsKey(elem) && !elementShares.containsKey(elem)) return false;
        return true;
    }

    public AccessEntry putShare(ElementKey target, AccessEntry accessEntry) {
        return (AccessEntry) elementShares.put(target, accessEntry);
    }

    public ShareEntry getKeyShare(ElementKey key) {

        return (ShareEntry) keyShares.get(key);
    }

    /**
     * Returns true only when a new key share is created; an existing one just gains the recipient
     * and keeps its original state.
     */
    public boolean addKeyShare(ElementKey target, KeyKey sourceKey, ElementKey sourceElement, SymmetricKey state) {

        ShareEntry share;
        share = (ShareEntry) keyShares.get(target);

        if (share == null) {
            keyShares.put(target, new ShareEntry(this, sourceKey, sourceElement, state));
            return true;
        } else {
            share.addRecipient(sourceKey, sourceElement);
        }
        return false;
    }
}
