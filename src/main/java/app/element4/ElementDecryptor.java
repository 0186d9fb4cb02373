/*
 * Wraps one ElementEntry so that decryptInto unlocks a MetaElement with that entry's key info;
 * ElementMap.getElements creates one per entry when it resolves elements through the cache.
 */
package app.element4;

import action.ElementActionBase;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

class ElementDecryptor extends ElementActionBase {

    final ElementMap owner;
    private final ElementEntry element;

    ElementDecryptor(ElementMap owner, ElementEntry element) {
        this.owner = owner;
        this.element = element;
    }

    public void decryptInto(MetaElement e) throws ElementUndecryptableException {
        e.tryUnlock(element.getKeyInfo());
    }

}
