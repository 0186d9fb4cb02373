/*
 * Treats a deleted or never-existing element as an expected lookup failure and lets every other
 * ElementException propagate.
 */
package app.element;

import app.element3.FailureListener;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;

import lombok.SneakyThrows;

class MissingElementHandler implements FailureListener {
    final FileElement store;
    
    MissingElementHandler(FileElement store) {
        this.store=store;
    }

    @SneakyThrows
    public void onFailure(ElementKey key, ElementException t) {
        if (!(t instanceof ElementDeletedException) && !(t instanceof ElementNeverExistedException)) throw t;
        assert key.equals(t.getKey()) : key+", "+t+", "+t.getKey();
    }
}
