package callback;

import action.ElementAction;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import meta.element.MetaElement;

/**
 * One caller's part of an element request: the action that may make the element readable, and
 * the listener that is told the outcome.
 */
public class ElementCallback implements ElementEventListener {

	private final ElementAction action;
	private final ElementEventListener listener;

	public ElementCallback(ElementAction action, ElementEventListener listener) {
		assert listener != null;
		this.action = action;
		this.listener = listener;
	}

	public ElementAction getAction() {
		return action;
	}

	/**
	 * Whether the element can be handed over as it is: readable, or made readable by the action.
	 */
	public boolean acceptsReadable(MetaElement element) {
		if (!element.isReadable() && action != null) {
			try {
				action.decrypt(element);
			} catch (ElementUndecryptableException e) {
				// stays unreadable: decrypted by the request instead
			}
		}
		return element.isReadable();
	}

	/** The listener wants readable elements, so unreadable ones are decrypted first */
	public boolean wantsDecryption() {
		return true;
	}

	public void onReadable(MetaElement element) {
		listener.onElementAvailable(element);
	}

	public void onNotReadable() {
		listener.onError(new ElementUndecryptableException((MetaElement) null));
	}

	public void onChanged(MetaElement element) {
		listener.onElementChanged(element);
	}

	public void onError(ElementException e) {
		listener.onError(e);
	}

	public void onElementAvailable(MetaElement element) {
		onReadable(element);
	}

	public void onElementChanged(MetaElement element) {
		onChanged(element);
	}
}
