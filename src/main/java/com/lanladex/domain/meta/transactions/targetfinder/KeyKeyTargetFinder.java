/*
 * Resolves the keys reachable from one key pair. The element whose key equals the pair's element
 * yields its access-list keys of the requested types, and the first other element yields the
 * pair's element key once. Missing folder-type elements are tolerated, and the pair's user key is
 * always chosen.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;
import app.element.Element;

import java.util.ArrayList;
import java.util.Collection;

public class KeyKeyTargetFinder extends DependencyResolver {
    
    private KeyKey keyKey;
    private byte[] elementTypes;
    
    /**
     * Holds the pair's element key until the first non-matching element consumes it, and is null
     * afterwards.
     */
    private ArrayList pending;


    public KeyKeyTargetFinder(KeyKey keyKey, byte... elementTypes) {
        this.keyKey = keyKey;
        this.elementTypes = elementTypes;
        pending = new ArrayList();
        pending.add(keyKey.getElem());
    }
    
    
    @Override
    public Collection collectDependencies(MetaElement v, boolean updated) {
        if (v.getKey().equals(keyKey.elem)) {
            return ((Element) v).getAccessList().getKeysOfTypes(elementTypes);
        } else {
            try {
                // The finally clears pending after the return value is taken. For example, the
                // first other element gets a one-item list and a second one gets null.
                return pending;
            } finally {
                pending = null;
            }
        }
    }

    
    @Override
    public void propagateError(ElementException error) throws ElementException {
        if (error.doesNotExist() && error.getKey().isOfTypes(ElementTypeGroups.FOLDER_TYPES)) {
            
        } else {
            throw error;
        }
    }


    @Override
    public boolean shouldSkip(MetaElement v) {
        return false;
    }


    @Override
    public ElementKey chooseKey(ElementKey primaryKey, ElementKey symbolicKey) {
        return keyKey.user;
    }
    
    
    public KeyKey getKeyKey() {
        return keyKey;
    }

}
