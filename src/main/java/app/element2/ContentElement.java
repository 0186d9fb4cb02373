/*
 * Base class for content elements created under an Element; when assertions are enabled, the
 * creating constructor checks that the assigned key is immutable.
 */
package app.element2;

import app.element.Element;

import app.cache3.TransactionCache;

import com.lanladex.common.exception.ApplicationRuntimeException;

import fetch.ElementResolver;

import meta.element.MetaElement;

public abstract class ContentElement extends MetaElement {

    public ContentElement(final Element anElement, final byte anElementType) {
        super(anElement, anElementType);
        assert getKey().isImmutable();
    }

    public ContentElement() {
        super();
    }

    /**
     * The base version always throws ApplicationRuntimeException; a subclass that supports opening
     * must override it.
     */
    public boolean openContent(final ElementResolver aResolver) {
        throw new ApplicationRuntimeException();
    }

    public void onUpdate(final TransactionCache cache) {

    }

    public abstract ContentElement copyTo(final Element aHost);
}
