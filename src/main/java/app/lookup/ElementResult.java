package app.lookup;

import callback.ElementHolder;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import meta.element.MetaElement;

/**
 * Waits for the element a request or search delivers; getElement passes on the error of a failed
 * one, and, where a readable element was asked for, an unreadable one as undecryptable.
 */
public class ElementResult extends ElementHolder {

	private final boolean readable;

	/** Waits for the element of the given key, readable */
	public ElementResult(ElementKey key) {
		super(new KeyKey(key));
		this.readable = true;
	}

	public ElementResult(boolean readable) {
		super(null);
		this.readable = readable;
	}

	@Override
	public MetaElement getElement() {
		MetaElement e = super.getElement();
		if (readable && e != null && !e.isReadable()) {
			throw ElementResult.<RuntimeException>sneaky(new ElementUndecryptableException(e));
		}
		return e;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
		throw (T) t;
	}
}
