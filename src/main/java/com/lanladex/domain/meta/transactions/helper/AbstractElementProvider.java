/*
 * Adapts ElementResolver so that subclasses only supply findElement: resolveElement and
 * openElement return its result directly, ignoring the action and the traversal flag, and
 * fireEvent delivers that result to a listener.
 */
package com.lanladex.domain.meta.transactions.helper;

import action.ElementAction;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import fetch.ElementResolver;
import meta.element.MetaElement;

/**
 * Resolves every request through findElement, whatever the action.
 */
public abstract class AbstractElementProvider implements ElementResolver { 
    @Override
    public MetaElement resolveElement(ElementAction op, KeyKey key) {
        return findElement(key);
    }
    
    @Override
    public void fireEvent(ElementAction op, KeyKey key, ElementEventListener listener) {
        try {
            // the calls below throw ElementException without declaring it
            if (false) {
                throw (ElementException) null;
            }
            // If findElement or onElementAvailable throws ElementException, the listener gets
            // onError and the exception does not reach the caller.
            listener.onElementAvailable(findElement(key));
        } catch (ElementException ex) {
            listener.onError(ex);
        }
    }
    
    @Override
    public MetaElement openElement(ElementAction op, KeyKey key, boolean allowTraversal) {
        return findElement(key);
    }

}
