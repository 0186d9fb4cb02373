/*
 * Reports a fixed pair of keys, a root key and then a nested key, as dependencies of new elements
 * only, and always chooses the root key. Errors passed to propagateError are discarded.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

public class KeyPairFinder extends DependencyResolver {
    
    private ElementKey rootKey;
    private ElementKey nestedKey;
    
    
    public KeyPairFinder(ElementKey rootKey, ElementKey nestedKey) {
        this.rootKey = rootKey;
        this.nestedKey = nestedKey;
    }
    
    
    /**
     * Existing elements (newElement false) yield null; each new element yields a fresh list with
     * rootKey first and nestedKey second.
     */
    @Override
    public Collection collectDependencies(MetaElement v, boolean newElement) {
        if (newElement) {
            ArrayList list = new ArrayList();
            list.add(rootKey);
            list.add(nestedKey);
            return list;
        }
        return null;
    }
    
    @Override
    public void propagateError(ElementException error) throws ElementException {
        // we don't care
    }
    
    @Override
    public ElementKey chooseKey(ElementKey primaryKey, ElementKey symbolicKey) {
        return rootKey;
    }
    
}
