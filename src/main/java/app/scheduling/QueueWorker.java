/*
 * Feeds submitted items one at a time to the subclass's process method, on a single daemon thread
 * that submit starts when none exists yet. submit offers to a concurrent queue and wakes the
 * worker through this object's monitor only when it is idle. The worker polls, waits on the
 * monitor while the queue is empty, and stops on interrupt or shutdown, after which further
 * submissions are refused.
 */
package app.scheduling;

import app.logging.ErrorReporter;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Queue worker reads items from a queue and processes them in order.
 */
public abstract class QueueWorker implements Runnable {

    private String name;

    private ConcurrentLinkedQueue pendingQueue = new ConcurrentLinkedQueue();
    protected Thread thread;

    /**
     * Holds the item taken by the last poll and is null while the worker waits, so wake uses it to
     * tell an idle worker from a busy one.
     */
    private volatile Object current;
    private volatile boolean shuttingDown;

    public QueueWorker(String name) {
        this.name = name;
        shuttingDown = false;
    }

    protected void startThread(String name) {
        assert (thread == null);
        thread = new Thread(this, name);
        thread.setContextClassLoader(QueueWorker.class.getClassLoader());
        thread.setDaemon(true);
        thread.start();
    }

    public int getQueueSize() {
        return pendingQueue.size();
    }

    public int getTotalCount() {
        return getQueueSize() + ((current == null)? 0 : 1);
    }

    public void submit(Object o) {
        if (shuttingDown) {
            ErrorReporter.getLogger().warning("Not executing " + o + " because shutting down");
        } else {
            pendingQueue.offer(o);
            wake();
        }
    }

    public boolean isBusy() {
        return current != null || !pendingQueue.isEmpty();
    }

    public void clearQueue() {
        pendingQueue.clear();
    }

    public synchronized void shutdown() {
        clearQueue();
        shuttingDown = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void wake() {
        if (current == null) {
            synchronized (this) {
                if (thread == null) {
                    startThread(name);
                } else {
                    notifyAll();
                }
            }
        }
    }

    private Object takeNext() throws InterruptedException {
        while (true) {
            current = pendingQueue.poll();
            if (current != null) {
                return current;
            } else if (shuttingDown) {
                throw new InterruptedException();
            }
            awaitWork();
        }
    }

    private synchronized void awaitWork() throws InterruptedException {
        // The queue is checked again while holding the monitor, so an item whose wake notified
        // before this lock was taken is not missed.
        if (pendingQueue.peek() == null) {
            wait();
        }
    }

    public final void run() {
        try {
            while (!thread.isInterrupted()) {
                process(takeNext());
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } finally {
            // Any end of the loop, including an exception thrown by process, marks the worker as
            // shutting down so that submit refuses further items.
            shuttingDown = true;
        }
    }

    protected abstract void process(Object o) throws InterruptedException;

    public String toString() {
        return name + ", " + getQueueSize() + " in queue";
    }
}
