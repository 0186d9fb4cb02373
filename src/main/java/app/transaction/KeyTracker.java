/*
 * Holds the visited and skipped key sets that an element's findKey consults when DependentTask
 * follows keys one at a time. Both getters return the live sets rather than copies.
 */
package app.transaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

import java.util.HashSet;

public class KeyTracker {
    private HashSet visitedKeys = new HashSet();
    private HashSet skippedKeys = new HashSet();

    public KeyTracker() {
    }

    public ElementKey findUnvisitedKey(final MetaElement element) {
        return element.findKey(element.getCryptoContext(), this.visitedKeys, this.skippedKeys);
    }

    /**
     * Always rethrows, so FallbackCallback passes the error on to the task's onElementError.
     */
    public void propagateError(final ElementException cause) throws ElementException {
        throw cause;
    }

    public HashSet getSkippedKeys() {
        return this.skippedKeys;
    }

    public HashSet getVisitedKeys() {
        return this.visitedKeys;
    }
}
