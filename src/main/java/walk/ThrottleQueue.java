/*
 * Counts in-flight operations against a limit and holds deferred Runnables. Callers acquire before
 * an operation and release after it, and release runs queued tasks while the count is at or below
 * half the limit.
 */
package walk;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * lets you execute a maximum of x operations with a resume option
 */
public class ThrottleQueue {
    private int limit;
    private AtomicInteger active = new AtomicInteger();
    private LinkedList pending = new LinkedList();
    /**
     * Set while release is draining, so a queued task that calls release on the same thread does
     * not start a nested drain.
     */
    private boolean draining;

    public ThrottleQueue(int limit) {
        this.limit = limit;
    }

    public synchronized void release() {
        active.decrementAndGet();
        if (!draining) {
            try {
                draining = true;

                // With limit 500, draining continues while 250 or fewer are active.
                while (active.get() <= limit / 2 && !pending.isEmpty()) {
                    ((Runnable) pending.removeFirst()).run();
                }
            } finally {
                draining = false;
            }
        }
    }

    public synchronized void enqueue(Runnable runnable) {
        pending.add(runnable);
    }

    public synchronized boolean isSaturated() {
        if (active.get() > limit)
            return true;
        else
            return false;
    }

    public void acquire() {
        active.incrementAndGet();
    }


}
