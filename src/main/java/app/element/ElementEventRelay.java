/*
 * Relays element events from an owner folder element to a delegate listener. On a change or
 * availability event, it loads the reported element with the owner's crypto context and passes a
 * callback that holds this relay. unlockAndNotify unlocks the owner and tells the delegate at most
 * once; the notified flag guards this. Errors go to the delegate as an undecryptable exception for
 * the owner.
 */
package app.element;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

final class ElementEventRelay implements ElementEventListener {
    final ElementEventListener delegate;
    /**
     * Becomes true after the first successful notification, so later unlockAndNotify calls do
     * nothing.
     */
    boolean notified;
    final FolderElement2 owner;

    ElementEventRelay(FolderElement2 owner, ElementEventListener delegate) {
        this.owner = owner;
        this.notified = false;
        this.delegate = delegate;
    }

    public void unlockAndNotify(MetaElement element) throws ElementUndecryptableException {
        if (!this.notified) {
            try {
                this.owner.unlockWithElement(element);
                this.notified = true;
                this.delegate.onElementAvailable(owner);
            }
            catch (ElementUndecryptableException e) {
                // If unlocking with the element fails, the owner falls back to unlocking from
                // shares, passing on the exception's password hope, and the delegate is still
                // notified.
                this.owner.unlockFromShares(e.hasPasswordHope());
                this.notified = true;
                this.delegate.onElementAvailable(owner);
            }
        }
    }

    public void onElementChanged(MetaElement element) {
        ((FolderElement2)element).load(this.owner.getCryptoContext(), new SilentUnlockCallback(this));
    }

    public void onElementAvailable(MetaElement element) {
        ((FolderElement2)element).load(this.owner.getCryptoContext(), new UnlockCallback(this));
    }

    public void onError(ElementException e) {
        boolean isPossiblePassword = (e instanceof ElementUndecryptableException && ((ElementUndecryptableException)e).hasPasswordHope());
        // The error is reported with password hope if either the error carries it or the owner's
        // content info has password keys; a plain ElementException with password keys present
        // still reports true.
        isPossiblePassword = isPossiblePassword || this.owner.getContentInfo().hasPasswordKeys();
        this.delegate.onError(new ElementUndecryptableException(this.owner, isPossiblePassword));
    }
}
