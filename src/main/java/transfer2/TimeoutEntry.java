package transfer2;

import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.dht.Contact;

import java.util.HashMap;
import java.util.PriorityQueue;

/**
 * Queue entry ordered by expiry. refresh moves only timeout. Expiry catches up in processQueue, so
 * a refresh never reorders the queue.
 */
class TimeoutEntry implements Comparable{
    SequenceNumber number;
    Contact listener;
    private long timeout, expiry;
    boolean refreshed;
    final CommandHost owner;

    TimeoutEntry(CommandHost owner, SequenceNumber id, Contact callback) {
        this.owner = owner;
        assert callback != null;
        this.number = id;
        refreshed = false;
        listener = callback;
        updateTimeout();
        expiry = timeout;
    }

    /**
     * Fire the timeout event to the listener
     */
    public void notifyTimeout(){
        Contact l = this.listener;
        if(l != null){
            l.onTimeout(number.getNumber());
            // Clearing the listener makes each entry report a timeout or a cancel at most once.
            clearListener();
        }
    }

    private void updateTimeout(){
        // The deadline is now plus the listener's getIndex. For example, StoreCallback's 5000
        // gives now + 5 s.
        timeout = MonotonicClock.elapsedMillis() + listener.getIndex();
    }

    /**
     *Notify the listener of this entry that it has been cancelled
     */
    public void notifyCancelled() {
        Contact l = this.listener;
        if(l != null){
            l.setQuality(number.getNumber());
            clearListener();
        }
    }

    /**
     * Processes this entry as the head of the queue.
     * @param incomingMessageQueue
     * @param owner
     * @return the remaining time in ms if the entry has not expired yet, otherwise -3 if the listener was
     *         already cleared, -1 if the entry was queued again with a later expiry, or -2 if it was removed
     */
    int processQueue(PriorityQueue incomingMessageQueue, HashMap owner) {
        // A cleared entry is dropped without waiting for its expiry. This entry must be the queue
        // head.
        if (listener == null) {
            TimeoutEntry out = (TimeoutEntry) incomingMessageQueue.poll();
            assert out == this;
            return -3; //indicate removed entry
        }
        int delta = (int) (this.expiry - MonotonicClock.elapsedMillis());
        if (delta > 0) {
            return delta;
        }
        TimeoutEntry out = (TimeoutEntry) incomingMessageQueue.poll();
        assert out == this;
        // Refreshed since it was queued: it is re-queued with the later deadline instead of
        // expiring.
        if (timeout > expiry) {
            expiry = timeout;
            incomingMessageQueue.offer(this);
            return -1;
        }
        // Removed from the map passed in, not from the owner field.
        owner.remove(number);
        return -2;
    }

    void clearListener() {
        listener = null;
    }

    void refresh() {
        refreshed = true;
        updateTimeout();
    }

    public int compareExpiry(TimeoutEntry other) {
        // Holds while expiries lie within the int range of each other, about 24 days.
        return (int) (expiry - other.expiry);
    }

    public int compareTo(Object other) {
        return compareExpiry((TimeoutEntry) other);
    }
}
