/*
 * Base strategy for finding the extra elements a DependentTask must load. Subclasses supply
 * collectDependencies. The other hooks default to accepting nothing for skipping, rethrowing
 * errors, rejecting missing keys and failing on undecryptable elements. Subclasses override only
 * the hooks they need.
 */
package app.transaction;

import com.lanladex.common.compiler.serialization.SerialObject;
import action.ElementAction;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import meta.element.MetaElement;

import java.util.Collection;

public abstract class DependencyResolver extends SerialObject implements ElementAction {
    /**
     * fullScan is true when DependentTask calls this for one of its own targets, and false when
     * DependencyCallback calls it for an already loaded dependency. A null result means there is
     * nothing to load.
     */
    public abstract Collection collectDependencies(final MetaElement element, boolean fullScan) throws ElementUndecryptableException, NullKeyElementException;

    public boolean shouldSkip(final MetaElement element) {
        return false;
    }

    /**
     * The default rethrows, so the caller's outer handler reports the error. An override that
     * returns normally lets the remaining work continue.
     */
    public void propagateError(final ElementException cause) throws ElementException {
        throw cause;
    }

    public boolean allowsMissing(final ElementKey key) {
        return false;
    }

    public void onUndecryptable(final MetaElement element) throws ElementUndecryptableException {
        throw new ApplicationRuntimeException();
    }

    // Keys of the root types are looked up under themselves, all others under the task's root key.
    public ElementKey chooseKey(final ElementKey rootKey, final ElementKey targetKey) {
        return targetKey.isOfTypes(ElementTypeGroups.ROOT_TYPES) ? targetKey : rootKey;
    }

    @Override
    public short getType() {
        // Calls on this base class always fail with an ApplicationRuntimeException.
        throw new ApplicationRuntimeException();
    }
}
