package callback;

import meta.element.MetaElement;

/**
 * Waits for one element; gives null instead of an error, and, where a readable element is
 * asked for, null for one that is not readable.
 */
public class ElementWaitHolder extends ElementHolder {

	private final boolean readable;

	public ElementWaitHolder(boolean readable) {
		super(null);
		this.readable = readable;
	}

	@Override
	public MetaElement getElement() {
		if (!waitDone()) {
			return null;
		}
		MetaElement e = getResult();
		if (readable && e != null && !e.isReadable()) {
			return null;
		}
		return e;
	}
}
