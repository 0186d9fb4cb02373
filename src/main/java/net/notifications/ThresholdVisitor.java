/*
 * Walks the query's threshold map and issues one asynchronous request per owner key, asking for
 * actions after that owner's threshold tick.
 */
package net.notifications;

import app.notifications.NotificationServiceApi;

import com.lanladex.common.domain.ElementKey;

import gnu.trove.TObjectIntProcedure;

class ThresholdVisitor implements TObjectIntProcedure {
    final ElementQuery owner;
    private final NotificationServiceApi sink;
    private final ElementKey elementKey;

    ThresholdVisitor(ElementQuery owner, NotificationServiceApi sink, ElementKey key) {
        this.owner = owner;
        this.sink = sink;
        elementKey = key;
    }

    public boolean visitEntry(ElementKey key, int tick) {
        // Counted before the request goes out, so a fast callback cannot drive the count to zero
        // early.
        owner.incrementPending();
        // The primary key uses the signed request; other owners are queried with the signing key
        // paired with their own key.
        if (key.equals(owner.signature.getPrimaryKey())) {
            sink.requestSignedNumber(new BatchResultCallback(this), tick + 1, owner.signature);
        } else {
            sink.requestDualKey(new SingleResultCallback(this, key), elementKey, key, tick + 1, (byte) 0);
        }

        // True keeps the Trove iteration going over every entry.
        return true;
    }

    public boolean execute(Object o, int i) {
        return visitEntry((ElementKey) o, i);
    }
}
