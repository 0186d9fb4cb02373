/*
 * Walks dependencies by following each element's link key, but stops at one excluded key, at
 * updated elements and at access-policy elements. Every error is rethrown and no element is
 * skipped.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;
import app.element.ElementAccessPolicy;

import java.util.ArrayList;

public class KeyExclusionFinder extends DependencyResolver {

    private ElementKey key;


    public KeyExclusionFinder(ElementKey key) {
        this.key = key;
    }
    
    
    /**
     * Returns null to end the walk at this element; otherwise returns a one-item list holding only
     * its link key.
     */
    @Override
    public ArrayList collectDependencies(MetaElement v, boolean updated) {
        if (v.getKey().equals(key)) {
            return null;
        }
        if (updated) {
            return null;
        }
        if (v instanceof ElementAccessPolicy) {
            return null;
        }
        ArrayList list = new ArrayList();
        list.add(v.getLinkKey());
        return list;
    }


    @Override
    public void propagateError(ElementException error) throws ElementException {
        throw error;
    }


    @Override
    public boolean shouldSkip(MetaElement v) {
        return false;
    }


}
