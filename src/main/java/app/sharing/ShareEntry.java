/*
 * Records, for one key share, the recipient keys and their matching elements in two parallel
 * lists, together with the symmetric key state. Every method here locks on keys, and getElements
 * returns a copy so callers can iterate outside the lock.
 */
package app.sharing;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;

import java.util.ArrayList;

public class ShareEntry {
    /**
     * Index i of keys pairs with index i of elements, and duplicates are kept.
     */
    ArrayList keys;
    ArrayList elements;
    SymmetricKey state;
    final ShareRegistry registry;

    public ShareEntry(ShareRegistry registry, KeyKey userKey, ElementKey element, SymmetricKey state) {
        this.registry = registry;
        keys = new ArrayList();
        keys.add(userKey);
        elements = new ArrayList(2);
        elements.add(element);
        this.state = state;
    }


    public void addRecipient(KeyKey user, ElementKey element) {
        synchronized (keys) {
            keys.add(user);
            elements.add(element);
        }
    }

    public boolean isWorldShared() {
        synchronized (keys) {
            return keys.contains(KeyKey.WORLD);
        }
    }

    public ArrayList getElements() {
        synchronized (keys) {
            return new ArrayList(elements);
        }
    }
}
