/*
 * Gathers notification actions for a set of subscriptions by firing asynchronous requests and
 * blocking the constructor until every callback has answered. It reduces the subscriptions to the
 * lowest last tick per owner key. It then optionally requests each subscription's own ticks and
 * walks the thresholds with ThresholdVisitor, sending one request per owner. Callbacks fill
 * results, resultsBySignature and thresholds, and each lowers pendingCount once; the final
 * decrement wakes the constructor.
 */
package net.notifications;

import app.logging.ErrorReporter;
import app.notifications.NotificationServiceApi;
import app.notifications2.SubscriptionKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Action;
import com.lanladex.domain.notifications.data.Subscription;

import gnu.trove.TObjectIntHashMap;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ElementQuery {
    private IOException pendingError;
    AbstractSignedMessage signature;
    /**
     * Lowest last tick per owner key; storeResult later raises an entry to the tick of the last
     * action received for that key.
     */
    private TObjectIntHashMap thresholds;
    private HashMap results;
    /**
     * Shared by every Action.flatten call in storeResult and handed out once by takeResultKeys,
     * after which it is null.
     */
    private HashMap resultKeys;
    HashMap resultsBySignature;
    int pendingCount;

    public ElementQuery(NotificationServiceApi sink, AbstractSignedMessage signature, boolean multiElement, Collection subscriptions)
            throws IOException, InterruptedException {
        this.signature = signature;
        pendingCount = 0;
        thresholds = new TObjectIntHashMap(subscriptions.size());
        results = new HashMap(subscriptions.size());
        resultsBySignature = new HashMap(subscriptions.size());
        resultKeys = new HashMap();

        // first calculate thresholds: the lowest tick per element
        for (Iterator it1 = subscriptions.iterator(); it1.hasNext(); ) {
            Subscription subscription = (Subscription) it1.next();
            ElementKey key = subscription.getOwner();
            // Despite its name this ends as the minimum: owner X with ticks 10 and 7 and owner Y
            // with 3 give X=7 and Y=3, so the later requests start at ticks 8 and 4.
            int maxTick = subscription.getLastTick();
            if (thresholds.contains(key)) {
                int curTick = thresholds.get(key);
                maxTick = Math.min(curTick, maxTick);
            }

            thresholds.put(subscription.getOwner(), maxTick);
        }

        if (multiElement) {
            requestElements(sink, subscriptions);
        }

        collectThresholds(signature.getSigningKey(), sink);

        // wait for completion
        synchronized (this) {
            while (pendingCount > 0) {
                wait();
            }
        }

        // Remote errors are only reported, never stored, so they never reach here; an I/O error is
        // thrown only when no owner produced a result, otherwise the partial results are kept.
        if (pendingError != null) {
            if (results.isEmpty()) {
                throw pendingError;
            }
        }
    }

    private void requestElements(NotificationServiceApi sink, Collection subscriptions) {
        for (Iterator it1 = subscriptions.iterator(); it1.hasNext(); ) {
            Subscription sub = (Subscription) it1.next();

            int[] ticks = sub.getTicks();
            if (ticks.length > 0) {
                incrementPending();
                sink.requestKeyIntArray(new ElementResultCallback(this, sub), sub.getOwner(), ticks);
            }
        }

    }

    synchronized void incrementPending() {
        pendingCount++;
    }

    private void collectThresholds(ElementKey key, NotificationServiceApi sink) {
        // For each element collect results
        thresholds.forEachEntry(new ThresholdVisitor(this, sink, key));
    }

    synchronized void decrementPending() {
        pendingCount--;

        // signal client that pending operations are completed
        if (pendingCount == 0) {
            notifyAll();
        }
    }

    public void storeResult(ElementKey key, Action[] actions) {
        assert resultKeys != null;
        // Callers pass only non-empty arrays, which the last-element read below relies on; the
        // assert expects at most one result per key.
        Object old = results.put(key, Action.flatten(actions, resultKeys));
        assert old == null;

        thresholds.put(key, actions[actions.length - 1].getTick());
    }

    public void setError(IOException e) {
        pendingError = e;
        decrementPending();
    }

    public void setRemoteError(RemoteException e) {
        ErrorReporter.reportError(e);
        decrementPending();
    }

    public Action[] getResults(ElementKey key) {
        Action[] result = (Action[]) results.get(key);
        if (result == null) {
            result = new Action[0];
        }
        return result;
    }

    public Action[] getResultsBySignature(SubscriptionKey key) {
        return (Action[]) resultsBySignature.get(key);
    }

    /**
     * Callable once: with assertions enabled, a later storeResult fails on the null map.
     */
    public Collection takeResultKeys() {
        HashMap keys = resultKeys;
        resultKeys = null;
        return keys.values();
    }

    public int getThreshold(ElementKey key) {
        return thresholds.get(key);
    }
}
