package transfer2;

import com.lanladex.data.dht.Contact;

import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Random;

/**
 * The pending peer requests by sequence number. Each registered contact is told onTimeout when
 * its time (the contact's getIndex, in ms) runs out without a refresh, and setQuality when it is
 * replaced. A daemon thread watches the deadlines.
 */
public class CommandHost {
    private static final int RANGE = 0x7fff;

    private final HashMap entries = new HashMap();
    private final PriorityQueue timeouts = new PriorityQueue();
    private int next = 1 + new Random().nextInt(RANGE);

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
        TimeoutEntry entry = (TimeoutEntry) entries.get(ref);
        if (entry == null) {
            return null;
        }
        if (refresh) {
            entry.refresh();
        }
        return entry.listener;
    }

    /** Forgets the request; its contact hears nothing more. */
    public synchronized void remove(SequenceNumber ref) {
        TimeoutEntry entry = (TimeoutEntry) entries.remove(ref);
        if (entry != null) {
            entry.clearListener();
        }
    }

    public void register(SequenceNumber ref, Contact contact) {
        TimeoutEntry old;
        synchronized (this) {
            TimeoutEntry entry = new TimeoutEntry(this, ref, contact);
            old = (TimeoutEntry) entries.put(ref, entry);
            timeouts.offer(entry);
            notifyAll();
        }
        if (old != null) {
            old.notifyCancelled();
        }
    }

    public synchronized BufferedSequenceNumber createBufferedSequence() {
        return new BufferedSequenceNumber(nextFree());
    }

    public synchronized PeerRef createPeerRef() {
        return new PeerRef(nextFree());
    }

    private int nextFree() {
        for (int tries = 0; tries < RANGE; tries++) {
            int number = next;
            next = next % RANGE + 1;
            if (!entries.containsKey(new SequenceNumber(number))) {
                return number;
            }
        }
        throw new IllegalStateException("No free sequence number");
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
                        head.clearListener();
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
