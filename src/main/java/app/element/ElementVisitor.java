/*
 * Element action that applies one fixed decryption key to each element it visits and reports every
 * key as readable.
 */
package app.element;

import action.ElementAction;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import cipher.SymmetricKey;
import meta.element.MetaElement;

class ElementVisitor implements ElementAction {
    final Element owner;
    private final SymmetricKey decryptKey;

    ElementVisitor(Element owner, SymmetricKey decryptKey) {
        this.owner = owner;
        this.decryptKey = decryptKey;
    }

    public boolean isReadableFor(ElementKey key) {
        return true;
    }

    /**
     * The element must be a FolderElement2, or the cast throws ClassCastException.
     */
    public void apply(MetaElement element) throws ElementUndecryptableException {
        ((FolderElement2) element).applyKey(this.decryptKey);
    }
}
