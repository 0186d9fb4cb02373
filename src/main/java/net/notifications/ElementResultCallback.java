/*
 * Receives the updates for one subscription's own ticks and stores them, flattened without a key
 * map, under the subscription's key in the query's resultsBySignature, even when empty. It then
 * settles one pending request; failures go to the query's error handlers, which also settle it.
 */
package net.notifications;

import app.notifications.UpdateNotificationCallback;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.notifications.data.Action;
import com.lanladex.domain.notifications.data.Subscription;

import java.io.IOException;

class ElementResultCallback implements UpdateNotificationCallback {
    final ElementQuery owner;
    private final Subscription element;

    ElementResultCallback(ElementQuery owner, Subscription element) {
        this.owner = owner;
        this.element = element;
    }

    public void onUpdates(Action[] actions) {
        owner.resultsBySignature.put(element.getKey(), Action.flatten(actions, null));
        owner.decrementPending();
    }

    public void onIOException(IOException ex) {
        owner.setError(ex);
    }

    public void onRemoteException(RemoteException ex) {
        owner.setRemoteError(ex);
    }
}
