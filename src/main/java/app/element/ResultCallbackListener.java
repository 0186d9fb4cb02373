/*
 * Event listener that ignores change events and, when an element becomes available, loads it
 * asynchronously through a ProxyCallback, so each path found reaches the callback with this
 * owner's name appended. Errors go straight to the callback.
 */
package app.element;

import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.event.ElementEventListener;
import listener.ElementListener;
import meta.element.MetaElement;

class ResultCallbackListener implements ElementEventListener {
    final Element owner;
    private final ElementListener callback;

    ResultCallbackListener(Element owner, ElementListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void onElementChanged(MetaElement element) {
    }

    public void onElementAvailable(MetaElement element) {
        ((Element) element).loadAsync(new ProxyCallback(this, this.callback));
    }

    public void onError(ElementException error) {
        this.callback.onError(error);
    }
}
