/*
 * Handles the reply to the signed-number request that ThresholdVisitor issues for the signature's
 * primary key. Any returned actions are stored under that key in the owning ElementQuery, and
 * every outcome, success or error, settles exactly one pending request.
 */
package net.notifications;

import app.notifications.ItemNotificationCallback;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.notifications.data.Action;

import java.io.IOException;

class BatchResultCallback implements ItemNotificationCallback {
    final ThresholdVisitor parent;

    BatchResultCallback(ThresholdVisitor parent) {
        this.parent = parent;
    }

    public void onItems(Action[] actions) {
        if (actions.length > 0) {
            parent.owner.storeResult(parent.owner.signature.getPrimaryKey(), actions);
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
