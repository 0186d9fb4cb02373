/*
 * Sync callback that makes its relay unlock and notify when a parent finishes or changes status,
 * and it swallows decryption failures. Completion does nothing.
 */
package app.element;

import app.sync2.SyncCallback;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

class SilentUnlockCallback implements SyncCallback {
    final ElementEventRelay owner;

    SilentUnlockCallback(ElementEventRelay owner) {
        this.owner = owner;
    }

    public void onFinished(ContainerElement parent, boolean ignored) {
        try {
            owner.unlockAndNotify(parent);
        } catch (ElementUndecryptableException ignored2) {
            // Don't complain in case of failed decryption
        }
    }

    public void onCompleted(ContainerElement parent) {

    }

    /**
     * The success flag is not consulted; an unlock is attempted either way.
     */
    public void onStatusChanged(ContainerElement result, boolean success) {
        try {
            owner.unlockAndNotify(result);
        } catch (ElementUndecryptableException ignored) {
            // Don't complain in case of failed decryption
        }
    }
}
