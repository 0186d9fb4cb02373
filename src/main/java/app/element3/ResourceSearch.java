/*
 * Search that accepts a non-deleted element whose name equals the given resource, or only the
 * element with a given key once setKey has supplied one; toString names the resource.
 */
package app.element3;

import app.element.Element;
import app.element.ContainerElement;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.domain.meta.event.ElementEventListener;

public class ResourceSearch extends AbstractSearch {

	private FileName resource;
	private ElementKey key;
	
	public ResourceSearch(ContainerElement request, ElementEventListener listener, FileName resource) {
		super(request, listener);
		this.resource = resource;
	}

	protected boolean accepts(Element element){
		if (super.accepts(element)){
			if (key == null){
				return element.getName().equals(this.resource);
			} else {
				// we are only interested in an element with the given key
				return element.getKey().equals(key);
			}
		}
		return false;
	}

	public FileName getResource() {
		return this.resource;
	}

	/**
	 * Passing null returns matching to the name comparison.
	 */
	public void setKey(ElementKey cachedKey) {
		this.key = cachedKey;
	}

	public String toString() {
		return "Search for "+this.resource;
	}
}
