/*
 * Event listener that, when an element changes or becomes available, loads it as a
 * ContainerElement using the owner's crypto context and a NotifyingListener2 that wraps this
 * listener and the target. Errors go straight to the wrapped listener without any load.
 */
package app.element;

import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.event.ElementEventListener;
import meta.element.MetaElement;

class NotifyingListener implements ElementEventListener {
    boolean notified;
    final Element owner;
    private final ElementEventListener listener;

    NotifyingListener(Element owner, ElementEventListener listener) {
        this.owner = owner;
        this.listener = listener;
        this.notified = false;
    }

    public void onElementChanged(MetaElement element) {
        this.notifyListener(this.listener, element, true);
    }

    public void onElementAvailable(MetaElement element) {
        this.notifyListener(this.listener, element, false);
    }

    /**
     * The element must be a ContainerElement, or the cast throws ClassCastException; the changed
     * flag does not reach the load.
     */
    private void notifyListener(ElementEventListener target, MetaElement element, boolean changed) {
        ((ContainerElement) element).load(this.owner.getCryptoContext(), new NotifyingListener2(this, target));
    }

    public void onError(ElementException error) {
        this.listener.onError(error);
    }
}
