/*
 * Element listener that appends the name of its owner's element to each path it receives and then
 * forwards that path to the wrapped callback; errors pass through unchanged.
 */
package app.element;

import com.lanladex.common.domain.FilePath;
import com.lanladex.domain.meta.exception.ElementException;
import listener.ElementListener;

class ProxyCallback implements ElementListener {
    final ResultCallbackListener owner;
    private final ElementListener callback;

    ProxyCallback(ResultCallbackListener owner, ElementListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void onError(ElementException error) {
        this.callback.onError(error);
    }

    public void onElement(FilePath path) {
        path.appendName(this.owner.owner.getName());
        this.callback.onElement(path);
    }
}
