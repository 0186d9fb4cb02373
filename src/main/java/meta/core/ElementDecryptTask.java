/*
 * Prepares an element opened from a public link. It applies the link's data to the element and
 * marks it published, or, when the link has no data, asks the element to make itself readable. If
 * applying the data fails while the service locator is running, it falls back to the same
 * readability step.
 */
package meta.core;

import app.element.Element;

import app.logging.ErrorReporter;
import services.ServiceLocator;
import action.ElementActionBase;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

public class ElementDecryptTask extends ElementActionBase {

    private ElementLink element;

    public ElementDecryptTask(final ElementLink element) {
        this.element = element;
        assert element.isPublic();
    }

    public void decrypt(final MetaElement metaElement) throws ElementUndecryptableException {
        try {
            final Element target = (Element) metaElement;

            if (this.element.getData() == null) {
                target.ensureReadable();

            } else {
                try {
                    target.applyState(this.element.getData());
                    target.setPublished(true);
                } catch (final ElementUndecryptableException e) {
                    // Before the service locator is initialized there is no fallback, so the
                    // failure goes straight to the caller.
                    if (!ServiceLocator.isInitialized()) {
                        throw e;
                    }
                    target.ensureReadable();
                }
            }
        } catch (final ElementUndecryptableException e) {
            // Rethrown as is so the broader ElementException handler below does not report or wrap
            // it again.
            throw e;
        } catch (final ElementException e) {
            ErrorReporter.reportErrorWithComment(metaElement + ", " + this.element, e);
            throw new ElementUndecryptableException(metaElement, e);
        }
    }
}
