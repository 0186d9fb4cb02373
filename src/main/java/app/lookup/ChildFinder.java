package app.lookup;

import app.element.Element;

import callback.ElementHolder;

import com.lanladex.domain.meta.exception.NoMatchFoundElementException;

import meta.element.MetaElement;

/**
 * Waits for the child a search finds: the first one found wins; a hidden child counts as no
 * match unless hidden ones are asked for; getElement passes on the search's error (no match) where none was found.
 */
public class ChildFinder extends ElementHolder {

	private final boolean includeHidden;

	public ChildFinder(boolean includeHidden) {
		super(null);
		this.includeHidden = includeHidden;
	}

	@Override
	public void onElementAvailable(MetaElement element) {
		if (includeHidden || !(element instanceof Element) || !((Element) element).isHidden()) {
			super.onElementAvailable(element);
		} else {
			// the search counts a hidden match as found, so it reports no end of its own
			onError(new NoMatchFoundElementException(true, String.valueOf(element.getKey())));
		}
	}
}
