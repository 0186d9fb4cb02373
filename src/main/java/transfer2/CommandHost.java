package transfer2;

import com.lanladex.data.dht.Contact;

import java.util.HashMap;
import java.util.PriorityQueue;

import routing.RoutingTable;

/**
 * The routing table of pending peer requests, with deadlines: each registered contact is told
 * onTimeout when its time (the contact's getIndex, in ms) runs out without a refresh, and is then
 * removed; a contact replaced under the same reference is told setQuality. A daemon thread watches
 * the deadlines. Hand the same instance to the storage connection and the packet dispatcher, so
 * that replies find the requests.
 */
public class CommandHost extends RoutingTable {
    private final HashMap entries = new HashMap();
    private final PriorityQueue timeouts = new PriorityQueue();

    public CommandHost() {
        Thread timer = new Thread("Request Timeouts") {
            public void run() {
                watchTimeouts();
            }
        };
        timer.setDaemon(true);
        timer.start();
    }

    /**
     * @param refresh whether the contact's deadline starts anew
     * @return the contact registered under ref, or null
     */
    public synchronized Contact lookup(SequenceNumber ref, boolean refresh) {
        Contact contact = find(ref, false);
        TimeoutEntry entry = (TimeoutEntry) entries.get(ref);
        if (refresh && entry != null) {
            entry.refresh();
        }
        return contact;
    }

    /** Forgets the request; its contact hears nothing more. */
    public synchronized void remove(SequenceNumber ref) {
        super.remove(ref);
        TimeoutEntry entry = (TimeoutEntry) entries.remove(ref);
        if (entry != null) {
            entry.clearListener();
        }
    }

    public void register(SequenceNumber ref, Contact contact) {
        TimeoutEntry old;
        synchronized (this) {
            super.register(ref, contact);
            TimeoutEntry entry = new TimeoutEntry(this, ref, contact);
            old = (TimeoutEntry) entries.put(ref, entry);
            timeouts.offer(entry);
            notifyAll();
        }
        if (old != null) {
            old.notifyCancelled();
        }
    }

    public BufferedSequenceNumber createBufferedSequence() {
        return nextSequenceNumber();
    }

    public PeerRef createPeerRef() {
        return nextPeerRef();
    }

    private void watchTimeouts() {
        try {
            while (true) {
                Contact expired = null;
                int number = 0;
                synchronized (this) {
                    TimeoutEntry head = (TimeoutEntry) timeouts.peek();
                    if (head == null) {
                        wait();
                        continue;
                    }
                    Contact listener = head.listener;
                    int result = head.processQueue(timeouts, entries);
                    if (result > 0) {
                        wait(result);
                    } else if (result == -2) {
                        // processQueue has removed the request
                        expired = listener;
                        number = head.number.getNumber();
                    }
                }
                if (expired != null) {
                    expired.onTimeout(number);
                }
            }
        } catch (InterruptedException e) {
            // the timer ends with the program
        }
    }
}
