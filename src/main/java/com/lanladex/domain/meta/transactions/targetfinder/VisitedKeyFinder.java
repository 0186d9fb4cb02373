/*
 * Gathers keys reachable from visited elements by passing one shared visited set to each element's
 * collect method across calls. Deleted and never-existing elements are ignored, and other errors
 * are rethrown.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.access.ElementBase;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;
import app.element.Element;

import java.util.Collection;
import java.util.HashSet;

public class VisitedKeyFinder extends DependencyResolver {
    
    
    private HashSet visited = new HashSet();
    
    
    public VisitedKeyFinder() {
    }
    

    @Override
    public Collection collectDependencies(MetaElement v, boolean updated) {
        // Once the WORLD key is in the visited set, every later element yields null, which ends
        // the walk.
        if (visited.contains(ElementKey.WORLD)) {
            return null;
        }
        if (v instanceof Element) {
            Element e = (Element) v;
            return e.collectOwnKeys(visited);
        } else if (updated) {
            return null;
        } else if (v instanceof ElementBase) {
            ElementBase e = (ElementBase) v;
            return e.collectElementKeys(visited);
        } else {
            return null;
        }
    }


    @Override
    public void propagateError(ElementException error) throws ElementException {
        if (error instanceof ElementDeletedException || error instanceof ElementNeverExistedException) {
            // ignore deleted or never existing elements
        } else {
            throw error;
        }
    }


    @Override
    public boolean shouldSkip(MetaElement v) {
        return false;
    }
    
    
    /**
     * Removes one key from the shared set and returns the set itself rather than a copy, so later
     * changes show through.
     */
    public HashSet excludeKey(ElementKey key) {
        visited.remove(key);
        return visited;
    }
  

}
