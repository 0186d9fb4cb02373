package app.element;

import app.element3.AbstractSearch;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.event.ElementEventListener;

/**
 * Searches a folder's children for the child of the given key that is linked to the given
 * parent.
 */
class ChildKeySearch extends AbstractSearch {

	private final ContainerElement parent;
	private final ElementKey key;

	ChildKeySearch(ContainerElement request, ContainerElement parent, ElementEventListener listener, ElementKey key) {
		super(request, listener);
		this.parent = parent;
		this.key = key;
	}

	@Override
	protected boolean accepts(Element element) {
		return super.accepts(element) && element.getKey().equals(key)
				&& parent.getKey().equals(element.getLinkKey());
	}

	@Override
	public String toString() {
		return "child " + key + " of " + parent.getKey();
	}
}
