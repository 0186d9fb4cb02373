package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.EEventType;

import meta.element.MetaElement;

/**
 * Base of the exceptions about one element: it names the element by its key and, where known,
 * holds the element itself.
 */
public class ElementException extends Exception {
	private static final long serialVersionUID = 1L;

	/** Key of the element concerned; null when not known */
	private ElementKey key;
	/** Group/element key pair, when the thrower knew it */
	private KeyKey keyPair;
	/** The element concerned, when the thrower had it */
	private transient MetaElement element;

	public ElementException() {
		super();
	}

	public ElementException(String message) {
		super(message);
	}

	public ElementException(KeyKey key) {
		super(String.valueOf(key));
		setKeyPair(key);
	}

	public ElementException(KeyKey key, Throwable cause) {
		super(String.valueOf(key), cause);
		setKeyPair(key);
	}

	public ElementException(ElementKey key) {
		super(String.valueOf(key));
		this.key = key;
	}

	public ElementException(ElementKey key, Throwable cause) {
		super(String.valueOf(key), cause);
		this.key = key;
	}

	public ElementException(MetaElement element) {
		super(element == null ? null : String.valueOf(element.getKey()));
		setElement(element);
	}

	public ElementException(MetaElement element, Throwable cause) {
		super(element == null ? null : String.valueOf(element.getKey()), cause);
		setElement(element);
	}

	public ElementException(String message, MetaElement element) {
		super(message);
		setElement(element);
	}

	private void setKeyPair(KeyKey pair) {
		this.keyPair = pair;
		this.key = pair == null ? null : pair.elem;
	}

	private void setElement(MetaElement element) {
		this.element = element;
		if (element != null) {
			this.key = element.getKey();
		}
	}

	/** @return key of the element concerned, or null */
	public ElementKey getKey() {
		return key;
	}

	/** @return the group/element key pair, or null when only the element key is known */
	public KeyKey getKeyPair() {
		return keyPair;
	}

	/** @return the element concerned, or null when only its key is known */
	public MetaElement getElement() {
		return element;
	}

	/** True where the element is known not to exist (any more) */
	public boolean doesNotExist() {
		return false;
	}

	/** Event type sent to listeners of the element */
	public EEventType getEventType() {
		return EEventType.ERROR;
	}

	/** Short title for showing the error */
	public String getTitle() {
		return getClass().getSimpleName();
	}

	/** Describes what is wrong with the element */
	public String getElementDescription() {
		String m = getMessage();
		return m != null ? m : String.valueOf(key);
	}
}
