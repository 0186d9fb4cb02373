/*
 * Search filter that accepts only folder elements whose parent key equals the given key, keeping
 * the owner folder alongside.
 */
package app.element;

import app.element3.AbstractSearch;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.event.ElementEventListener;

class ElementKeyFilter extends AbstractSearch {
    
    private final ElementKey key;

    ElementKeyFilter(FolderElement owner, ContainerElement activator, ElementEventListener listener, ElementKey key) {
        super(activator, listener);
        this.owner = owner;
        this.key = key;
    }
    final FolderElement owner;
    @Override
    protected boolean accepts(Element element) {
        // Each candidate is cast to FolderElement, so any other element type throws
        // ClassCastException.
        return ((FolderElement)element).getParentKey().equals(key);
    }
}
