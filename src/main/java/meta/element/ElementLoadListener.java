/*
 * Wraps a listener so that the first available or changed event unlocks the owner element with the
 * delivered element's key and then reports the owner, not the delivered element, as available;
 * MetaElement.addListener registers it for the owner's link key pair. Change events drop unlock
 * failures, while available events pass them to the wrapped listener's onError.
 */
package meta.element;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

class ElementLoadListener implements ElementEventListener {

    boolean notified;
    final MetaElement owner;
    private final ElementEventListener listener;

    ElementLoadListener(MetaElement owner, ElementEventListener listener) {
        this.owner = owner;
        this.listener = listener;
        notified = false;
    }

    public void onElementChanged(MetaElement element) {
        try {
            notifyOnce(listener, element);
        } catch (ElementUndecryptableException ignored) {
            // Errors are not reported for change notifications.
        }
    }

    @Override
    public void onElementAvailable(MetaElement element) {
        try {
            notifyOnce(listener, element);
        } catch (ElementUndecryptableException e) {
            onError(e);
        }
    }

    private void notifyOnce(ElementEventListener listener, MetaElement element)
            throws ElementUndecryptableException {
        if (!notified) {
            owner.unlockWithElement(element);
            // Set only after the unlock succeeds, so a failed unlock leaves the flag false and a
            // later event can try again; once set, further events are ignored.
            notified = true;
            listener.onElementAvailable(owner);
        }
    }

    @Override
    public void onError(ElementException e) {
        listener.onError(e);
    }
}
