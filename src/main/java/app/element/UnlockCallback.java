/*
 * Sync callback for a relay. A finished parent triggers unlock and notify, with decryption
 * failures reported to the relay's delegate. Status changes retry and stay silent on failure.
 */
package app.element;

import app.sync2.SyncCallback;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

class UnlockCallback implements SyncCallback {
    final ElementEventRelay owner;

    UnlockCallback(ElementEventRelay owner) {
        this.owner = owner;
    }

    public void onFinished(ContainerElement parent, boolean ignored) {
        try {
            owner.unlockAndNotify(parent);
        } catch (ElementUndecryptableException e) {
            owner.delegate.onError(e);
        }
    }

    public void onCompleted(ContainerElement parent) {
        // The relay's notified flag makes this fallback run at most once. It unlocks the relay's
        // folder from its shares, and a failure goes to the relay's own onError.
        if (!owner.notified) {
            owner.notified = true;
            try {
                owner.owner.unlockFromShares(false);
                owner.delegate.onElementAvailable(owner.owner);
            } catch (ElementUndecryptableException e) {
                owner.onError(e);
            }
        }
    }

    public void onStatusChanged(ContainerElement result, boolean success) {
        try {
            owner.unlockAndNotify(result);
        } catch (ElementUndecryptableException ignored) {
        }
    }
}
