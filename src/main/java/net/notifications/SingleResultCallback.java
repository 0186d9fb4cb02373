/*
 * Handles the reply to a dual-key request for one non-primary owner key, storing any returned
 * actions under that key in the query. Each outcome, success or either error, settles exactly one
 * pending request, which the waiting ElementQuery constructor depends on to return.
 */
package net.notifications;

import app.notifications.ConflictNotificationCallback;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.notifications.data.Action;

import java.io.IOException;

class SingleResultCallback implements ConflictNotificationCallback {
    final ThresholdVisitor parent;
    private final ElementKey key;

    SingleResultCallback(ThresholdVisitor parent, ElementKey key) {
        this.parent = parent;
        this.key = key;
    }

    public void onConflicts(Action[] actions) {
        if (actions.length > 0) {
            parent.owner.storeResult(key, actions);
        }
        parent.owner.decrementPending();
    }

    public void onIOException(IOException ex) {
        parent.owner.setError(ex);
    }

    public void onRemoteException(RemoteException ex) {
        parent.owner.setRemoteError(ex);
    }
}
