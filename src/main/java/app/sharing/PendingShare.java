/*
 * Applies a batch of access entries to one folder's share registry and calls the listener once,
 * after every clearance step it started has finished. An entry that is new, or differs from the
 * stored one, gets a ClearanceStep, which calls back through taskFinished and can record key
 * shares through addKeyShare. The tasks list, locked on itself, holds the steps still running, and
 * notified keeps onComplete from firing twice. An empty batch completes at once.
 */
package app.sharing;

import app.access.AccessEntry;
import app.clearance.ClearanceStep;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class PendingShare extends ShareOperation {
    private KeyKey sourceKey;
    private ShareRegistry registry;
    private ElementKey element;
    /**
     * Items are AccessEntry objects and are cast as such in startTasks.
     */
    private Collection pending;
    private ShareListener listener;
    /**
     * Set under the tasks lock the first time completion is seen, so racing taskFinished calls
     * cannot both report.
     */
    private boolean notified = false;
    private LinkedList tasks;

    public PendingShare(KeyKey keyKey, ShareRegistry registry, ElementKey element, Collection shares, ShareListener listener) {
        this.sourceKey = keyKey;
        this.registry = registry;
        this.element = element;
        pending = shares;
        this.listener = listener;
        this.tasks = new LinkedList();
    }

    public void start() {
        // An empty batch reports completion directly and does not touch the notified flag.
        if (pending.isEmpty()) {
            if (listener != null) {
                listener.onComplete(sourceKey.elem);
            }
        } else {
            startTasks(element, pending);
        }
    }

    private void startTasks(ElementKey folder, Collection collection) {

        if (collection.isEmpty()) {
            notifyIfDone();
        } else {
            ArrayList started = new ArrayList(collection.size());
            synchronized (tasks) {
                for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                    AccessEntry accessEntry = (AccessEntry) iterator.next();
                    // putShare returns the previous entry for the element, or null if there was
                    // none.
                    AccessEntry old = registry.putShare(accessEntry.getElementKey(), accessEntry);
                    // an unchanged entry needs no new clearance step
                    if (old == null || !old.equals(accessEntry)) {
                        ClearanceStep clearanceStep = new ClearanceStep(this, sourceKey, folder, accessEntry);
                        started.add(clearanceStep);
                        tasks.addLast(clearanceStep);
                    }
                }
            }
            // Steps start only after all of them are in tasks, so the first one to finish cannot
            // find the list empty and report completion early.
            if (!started.isEmpty()) {
                for (ListIterator iterator = started.listIterator(); iterator.hasNext(); ) {
                    ClearanceStep clearauceTask = (ClearanceStep) iterator.next();
                    clearauceTask.start();
                }
            } else {
                // Every entry was already present and equal, so no step runs and completion is
                // checked now.
                notifyIfDone();
            }

        }
    }

    private void notifyIfDone() {
        boolean done;
        synchronized (tasks) {
            // Decided under the lock; the listener is then called outside it.
            done = tasks.isEmpty() && !notified;
            if (done) {
                assert !notified;
                notified = true;
            }
        }
        if (done) {
            if (listener != null) {
                listener.onComplete(sourceKey.elem);
            }
        }
    }

    @Override
    public void addKeyShare(ElementKey subscriber, KeyKey target, ElementKey element, ElementKey folder, SymmetricKey state) {
        // The arguments are reordered: folder becomes the registry key, target the recipient and
        // subscriber the recorded element.
        registry.addKeyShare(folder, target, subscriber, state);
    }

    @Override
    public void taskFinished(ClearanceStep task, ElementKey folder) {
        synchronized (tasks) {
            // The step must be one this operation started, or the assertion fails when assertions
            // are enabled.
            boolean removed = tasks.remove(task);
            assert removed;
        }
        notifyIfDone();
    }
}
