/*
 * Receives the parent found by MetaElement.loadAsync, stores it as the owner's cached parent on
 * every event and forwards it to the wrapped listener; errors pass straight through.
 */
package meta.element;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;

class ParentLinkListener implements ElementEventListener {

    private final ElementEventListener listener;
    final MetaElement owner;
    private final boolean silent;

    ParentLinkListener(MetaElement owner, ElementEventListener listener, boolean silent) {
        this.owner = owner;
        this.listener = listener;
        this.silent = silent;
    }

    @Override
    public void onElementAvailable(MetaElement parent) {
        owner.cachedParent = parent;
        listener.onElementAvailable(parent);
    }

    public void onError(ElementException e) {
        listener.onError(e);
    }

    @Override
    public void onElementChanged(MetaElement parent) {
        owner.cachedParent = parent;
        // loadAsync passes withGroupElement as silent, so in that mode a change refreshes the
        // cache without notifying.
        if (!silent) {
            onElementAvailable(parent);
        }
    }
}
