package app.element3;

import action.ElementAction;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import fetch.ElementResolver;
import lombok.SneakyThrows;
import meta.element.MetaElement;
import app.element.FolderElement2;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Set of element keys backed by a KeyList.
 */
public class ElementKeySet implements Cloneable {

	/** Creates a new element key set, empty.
	 */
	public ElementKeySet() {
        keys = new KeyList();
    }

	/** Creates a new element key set from the buffer.
	 *
	 * @param buffer
	 */
	public ElementKeySet(ByteBuffer buffer) {
        keys = new KeyList(buffer);
    }

    /** Checks if this key set contains a key of the specified type.
     * @param e type of the key
     * @return true if the collection contains a key of the specified type
     */
    public boolean containsType(final byte e) {

        // indexOfType gives -1 when no key has the type.
        return keys.indexOfType(e) != -1;
    }

    /** Checks if the set contains a key of specified type. Indicates if a found key
     * of this type should be also considered (if the include_flagged parameter is false,
     * keys with a flag set are ignored).
     */
    public boolean hasType(boolean include_flagged, final byte type) {

        int index = keys.indexOfType(type);
        // Only the key at the index found is checked for its flag. Another key of the same type is
        // never looked at.
        return index >= 0 && (include_flagged || !keys.isFlagSet(index));
    }

    /** Checks if the set contains keys of any given type. Indicates if a found
     * key should be also considered (if the include_flagged parameter is false, keys
     * with a flag set are ignored).
     */
    public boolean hasAnyType(boolean include_flagged, final byte[] types) {

        // Stops at the first type that passes. An empty types array gives false.
        for(byte t: types) {
            if (hasType(include_flagged, t))
                return true;
        }
        return false;
    }

    /** Checks if the set contains the given key.
     * @param k the key to look for
     * @return true if the collection contains the key
     */
    public boolean contains(final ElementKey k) {

        return keys.indexOf(k) != -1;
    }

    /**
     * @return the keys of this set
     */
    public ElementKey[] getKeys() {

    	return keys.getKeys();
    }

    public synchronized ElementKey getKeyOfType(byte type) {

        // Gives null when no key of the type is present.
        final int index = keys.indexOfType(type);
        if(index == -1)
            return null;
        return keys.getKey(index);
    }

    public void removeAll() {

        // Swaps in a new empty list instead of emptying the old one.
        keys = new KeyList();
    }

    public void removeType(byte type) {

        int index = keys.indexOfType(type);

        // The type is looked up again after each removal, since removing a key can shift indexes.
        // The loop ends when indexOfType gives -1.
        while (index != -1) {
        	keys.removeKey(keys.getKey(index));
            index = keys.indexOfType(type);
        }
    }

    public ArrayList<ElementKey> getKeysOfTypes(final byte ... types) {

        // Includes flagged keys, with no limit.
        return getKeysOfTypesFiltered(true, types);
    }

    public ArrayList<ElementKey> getKeysOfTypesFiltered(boolean include_flagged, final byte ... types) {

        // Integer.MAX_VALUE acts as no limit.
        return getKeysOfTypesLimited(Integer.MAX_VALUE, include_flagged, types);
    }

    public ArrayList<ElementKey> getKeysOfTypesLimited(int limit, boolean include_flagged, final byte ... types) {

        final ElementKey[] all_keys = keys.getKeyArray();
        // Capacity is capped at the key count. With limit Integer.MAX_VALUE and 3 keys, the
        // capacity is 3.
        ArrayList list = new ArrayList(Math.min(limit, all_keys.length));

        // A limit of 0 or less gives an empty list. i must be the key's position in keys, because
        // isFlagSet uses it.
        for (int i = 0; i < all_keys.length && limit > 0; ++i) {

            final ElementKey key = all_keys[i];
            if (key.isOfTypes(types) && (include_flagged || !keys.isFlagSet(i))) {
                list.add(key);
                --limit;
            }
        }
        return list;
    }

    /** Selects keys of specified types and matching a given predicate. Indicates
     * if a matching key should be also considered (if the include_flagged parameter
     * is false, keys with a flag set are ignored).
     */
    public ArrayList getKeysOfTypesMatching(
            final ElementAction filter,
            boolean include_flagged,
            final byte ... types) {

        ArrayList list = new ArrayList();

        ElementKey[] all_keys = keys.getKeyArray();

        for (int i = 0; i < all_keys.length; ++i) {

            ElementKey key = all_keys[i];
            // filter must not be null here, unlike in applyToKeys. Keys of other types never reach
            // it.
            if (key.isOfTypes(types) && filter.accepts(key) &&
                        (include_flagged || !keys.isFlagSet(i))){
            	list.add(key);
            }
        }
        return list;
    }

    /** Fetches the elements for the keys of the given types.
	 * @param handler
	 * @param applier
	 * @param user_key
	 * @param types
	 * @return a list of the fetched elements
	 */
    public ArrayList createKeys(
            final ElementResolver handler,
            final ElementAction applier,
    		final ElementKey user_key,
            final byte ... types) {

        // CHECKED with no listener: every failure is gathered and thrown only after all keys have
        // been tried.
        return applyToKeys(
        			handler, applier, user_key, FetchStrategy.CHECKED, null, true, types);
    }

    public ArrayList createKeysWithHandler(
            final ElementResolver handler,
            final ElementAction applier,
    		final ElementKey user_key,
            final FailureListener failHandler,
            boolean include_flagged,
            final byte ... types) {

        // DIRECT, with failures passed to failHandler one key at a time.
        return applyToKeys(
                    handler, applier, user_key, FetchStrategy.DIRECT, failHandler, include_flagged, types);
    }

    @SneakyThrows
    public ArrayList createKeysForOwner(
            final ElementResolver handler,
            final FailureListener failHandler,
            final FolderElement2 owner,
            final byte ... skip_types) {

        ArrayList list = new ArrayList();
        ElementKey[] owner_keys;
        // Only the snapshot is taken under the lock, so fetching runs without holding it.
        synchronized(this) {
            owner_keys = keys.getKeyArray();
        }
        for (ElementKey key: owner_keys) {
            if (!key.isOfTypes(skip_types)) {
                try {
                    MetaElement metamodel = FetchStrategy.DIRECT.execute(
                                        handler, null, new KeyKey(owner.getSubscriber(), key));
                    list.add(metamodel);
                }catch (ElementException e) {
                    failHandler.onFailure(key, e);
                }
            }
        }
        return list;
    }


    public ArrayList createKeysDefault(
            final ElementResolver handler,
            ElementAction applier,
    		ElementKey user_key,
            final byte... types) {

        // Same as createKeys, but fetched with DIRECT.
        return applyToKeys(
                handler, applier, user_key, FetchStrategy.DIRECT, null, true, types);
    }

    /**
     * Lets the checked MultipleElementException escape without being declared.
     */
    @SneakyThrows
    public ArrayList applyToKeys(
            final ElementResolver handler,
            final ElementAction filter,
    		final ElementKey user_key,
            final FetchStrategy strategy,
            final FailureListener failureListener,
            boolean include_flagged,
            final byte... types) {

        ArrayList metalist = new ArrayList();
        MultipleElementException errs = null;

        ElementKey[] all_keys = keys.getKeyArray();

        for (int i = 0; i < all_keys.length; ++i) {

            ElementKey key = all_keys[i];
            if (key.isOfTypes(types)
                        && (include_flagged || !keys.isFlagSet(i))
                        && (filter == null || filter.accepts(key))) {

                KeyKey kkey = new KeyKey(user_key, key);
                try {
                    MetaElement metamodel = strategy.execute(handler, filter, kkey);
                    metalist.add(metamodel);
                }catch(ElementException e) {
                    // With no listener every failure is kept. With one, only failures the listener
                    // rethrows are kept, and the original exception is stored, not the listener's.
                    if (failureListener == null) {
                        if(errs == null)
                            errs = new MultipleElementException(e);
                        else
                            errs.add(e);
                    }
                    else {
                        try {
                            failureListener.onFailure(key, e);
                        }catch(ElementException ee) {
                            if(errs == null)
                                errs = new MultipleElementException(e);
                            else
                                errs.add(e);
                        }
                    }
                }
            }
        }
        // The thrown exception carries the elements fetched so far, so callers still get the
        // partial result.
        if(errs != null){
            errs.setResult(metalist);
            throw errs;
        }
        return metalist;
    }

    public void visitKeys(
            final ElementResolver resolver,
            ElementAction filter,
            final ElementKey user_key,
            AbstractSearch callback,
            boolean include_flagged,
            final byte... types) {

        ElementKey[] all_keys = keys.getKeyArray();

        for (int i = 0; i < all_keys.length; ++i) {

            ElementKey key = all_keys[i];
            if (key.isOfTypes(types)
                        && (include_flagged || !keys.isFlagSet(i)) && (filter == null || filter.accepts(key))) {

            	// Pending is raised before the event fires, so a callback answered during
            	// fireEvent already counts it.
            	callback.incrementPending();
                resolver.fireEvent(filter, new KeyKey(user_key, key), callback);
            }
            // stop resolving as soon as the search reports a result
            if(!callback.isNotFound()){
                return;
            }
        }
    }
	/** Adds a key to the key list of this element; duplicates are not allowed
	 * @param key
	 * @return true if the set did not already contain the specified key
	 */
    public boolean addKey(final ElementKey key) {

        // A duplicate leaves the list unchanged and gives false.
        if(contains(key)) {
            return false;
		}
        keys.addKey(key);
		return true;
    }

    public boolean addKeyWithValue(ElementKey key, int value){

		if(contains(key)){ return false; }
		// Same duplicate rule as addKey, inserted with the given value.
		keys.insertKey(key, value);
		return true;
	}

	/** Counts the given keys in the key list.
     * @param array of keys
     */
	public int indexOfKeys(ElementKey[] array) {

		// The result is the count from countPresent, not a position.
		return keys.countPresent(array);
	}

    /** Removes the key from the key list.
     * @param key
     */
    public byte removeKey(ElementKey key) {

        return keys.removeKey(key);
    }

    /** Creates a copy of this set with its own key list.
     * @return a copy of the set
     */
    @Override
    public synchronized ElementKeySet clone() {

        ElementKeySet result = null;
        try {
            result = (ElementKeySet) super.clone();
            // The key list is copied. super.clone alone would share one list between both sets.
            result.keys = keys.clone();
            return result;
        }
        catch(CloneNotSupportedException ex) {
            // Cannot occur while the class implements Cloneable. It is rethrown unchecked.
            throw new ApplicationRuntimeException(ex);
        }
    }

    public void toBytes(ByteBuffer buffer) {

        keys.toBytes(buffer);
    }

    public static synchronized ElementKeySet fromBuffer(ByteBuffer buffer) {

        return new ElementKeySet(buffer);
    }

    /** Replaces the old key with the new key
     * @param oldkey old key to be replaced
     * @param newkey new key
     */
    public void replaceKey(ElementKey oldkey, ElementKey newkey) {

        // The type match is checked only when assertions are on.
        assert(oldkey.getElementType() == newkey.getElementType());
        // oldkey must be in the set. The index goes to setKey without a -1 check.
        int index = keys.indexOf(oldkey);
        keys.setKey(index, newkey);
    }

    // PRIVATE INSTANCE FIELDS

	private KeyList keys;

    /** Sets the flag on the specified key.
     */
    public void setKeyFlag(ElementKey key, boolean flag) {
        int index = keys.indexOf(key);
        // Sets flag bit 1. The key must be present, as in replaceKey.
        keys.setFlag(index, (byte) 1, flag);
    }

}
