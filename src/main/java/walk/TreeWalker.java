/*
 * Walks one user's element tree asynchronously and reports items, links, comments, problems and
 * completion to a WalkListener. visit asks the stamp store for the user's stamp, and onStamp
 * schedules run, which requests the root element with this walker as listener. Each element that
 * arrives is dispatched, and dispatch fires requests for its children. The pending counter tracks
 * this walker's outstanding requests and container loads, and isRunning is true while it is above
 * zero. A throttle shared by all walkers caps outstanding child requests and defers work through
 * ResumeTask when saturated.
 */
package walk;

import app.element.ContainerElement;
import app.element.Element;
import app.element.GroupElement;
import app.element2.Comment;
import app.scheduling.Scheduler;
import app.sync2.SyncCallback;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.domain.meta.event.ElementEventAdapter;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNotYetArrivedException;
import com.lanladex.domain.meta.storage.database.stamp.StampListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import meta.element.MetaElement;
import services.ServiceLocator;

public class TreeWalker extends ElementEventAdapter implements SyncCallback, StampListener, Runnable {
    /**
     * Static, so the limit of 500 active requests counts every walker together.
     */
    private static final ThrottleQueue throttle = new ThrottleQueue(500);
    private WalkListener listener;
    private AtomicInteger pending;
    private ElementKey user;
    /**
     * Last stamp received, and -1 before any onStamp.
     */
    private int stamp;

    public TreeWalker(WalkListener listener, ElementKey user) {
        this.listener = listener;
        this.user = user;
        pending = new AtomicInteger();
        stamp = -1;
    }

    public void visit() {
        if (!isRunning()) {
            synchronized (this) {
                // When the store's stamp equals the last one received, the walk is reported
                // finished without requesting anything.
                if (ServiceLocator.getInstance().getStampStore().getStamp(user) == stamp)
                    checkFinished();
                else {
                    // This acquire and increment are balanced by the finishItem call in
                    // onElementAvailable or onError.
                    throttle.acquire();
                    pending.incrementAndGet();
                    ServiceLocator.getInstance().getStampStore().requestStamp(user, this);
                }
            }
        }
    }

    public void onFailure() {
        // A failed stamp request continues the walk as if stamp 0 had been received.
        onStamp(0);
    }

    public void onStamp(int stamp) {
        this.stamp = stamp;
        // run is handed to the disk I/O scheduler with no delay instead of being called here.
        Scheduler.scheduleDiskIo(0L, this);
    }

    public void run() {
        ServiceLocator.getInstance().getElementLoader().requestElementWithListener(null, new KeyKey(user), this);
        checkFinished();
    }

    /**
     * handle an element from the children list
     */
    void dispatch(Element item) {
        // Groups are not reported as items; only their children are queued.
        if (item instanceof GroupElement) {
            enqueueItems(item);
            checkFinished();
        } else {
            notifyItem(item);
            if (item instanceof ContainerElement) {
                // Counts the container load. onFinished undoes this without touching the throttle,
                // since no throttle slot was acquired for it.
                pending.incrementAndGet();
                ((ContainerElement) item).load(item.getCryptoContext(), this);
            }
            loadChildren(item);
            checkFinished();
        }
    }

    public void loadChildren(Element item) {
        ElementKey[] keyChildren = item.getChildKeys();

        if (keyChildren != null) {
            // Each child request takes a throttle slot and a pending count, and finishItem gives
            // both back.
            for (ElementKey key : keyChildren) {
                throttle.acquire();
                pending.incrementAndGet();
                item.getCryptoContext().fireEvent(null, new KeyKey(item.getSubscriber(), key), this);
            }
        }
    }

    /**
     * enqueue all children now
     */
    void enqueueItems(Element item) {
        // Locks the throttle's own monitor, the one its synchronized methods use, so the
        // saturation check and the acquires below run without a release draining in between.
        synchronized (throttle) {

            if (!throttle.isSaturated()) {
                //see what is new

                ArrayList children = item.getAccessList().getKeysOfTypesFiltered(false, ElementTypeGroups.childTypes);

                for (int j = 0; j < children.size(); j++) {
                    ElementKey key = (ElementKey) children.get(j);

                    // Only children that the element reports as needing a load are requested.
                    if (item.needsLoading(key)) {
                        throttle.acquire();

                        pending.incrementAndGet();
                        item.getCryptoContext().fireEvent(null, new KeyKey(item.getSubscriber(), key), this);
                    }
                }
            } else {
                // When saturated, the whole element is retried later by a ResumeTask, which
                // ThrottleQueue.release runs.
                throttle.enqueue(new ResumeTask(this, item));
            }
        }
    }

    /**
     * notify all links in this container as well
     */
    private void notifyLinks(ContainerElement item) {
        if (item.getLinks() != null) {
            OwnedPayloadRecord[] links = item.getLinks().getAllElements();

            for (OwnedPayloadRecord link : links) {
                listener.notifyFoundLink(link, item);
            }
        }
    }

    /**
     * notify the callback of a new item
     */
    private void notifyItem(Element item) {
        listener.notifyFoundItem(item);
    }

    /**
     * notify when finished
     */
    void checkFinished() {
        if (!isRunning()) {
            synchronized (this) {
                // Wakes any thread waiting on this walker's monitor.
                notifyAll();
            }

            listener.notifyFinished();
        }
    }

    public boolean isRunning() {
        if (pending.get() > 0)
            return true;
        else
            return false;
    }

    @Override
    public void onElementChanged(MetaElement obj) {

    }

    @Override
    public void onElementAvailable(MetaElement obj) {
        // type 23 elements are comments
        if (obj.getElementType() == 23) {
            try {
                // the calls below throw ElementException without declaring it
                if (false) {
                    // Never runs; the throw only lets the compiler accept the catch of the checked
                    // ElementException below.
                    throw (ElementException) null;
                }
                Comment com = (Comment) obj;
                listener.notifyFoundComment(com.getParent(), com);
            } catch (ElementException ex) {
                // the comment is skipped
            }
        } else {
            dispatch((Element) obj);
        }
        // Every arriving element, comment or not, gives back its own request's slot and count.
        finishItem();
    }

    /**
     * Balances one throttle acquire and one pending increment; the release may run deferred
     * ResumeTasks.
     */
    void finishItem() {
        pending.decrementAndGet();
        throttle.release();
        checkFinished();
    }

    @Override
    public void onError(ElementException ex) {
        // With assertions enabled, an ElementNotYetArrivedException stops here with an
        // AssertionError.
        assert !(ex instanceof ElementNotYetArrivedException);

        listener.notifyProblem(ex);
        finishItem();
    }

    public void onFinished(ContainerElement elem, boolean complete) {
        //new children
        enqueueItems(elem);

        //and new links
        notifyLinks(elem);

        // Matches the increment made in dispatch before the container load.
        pending.decrementAndGet();
        checkFinished();
    }

    public void onCompleted(ContainerElement elem) {
        // Handled exactly like onFinished, with complete set to false.
        onFinished(elem, false);
    }

    public void onStatusChanged(ContainerElement container, boolean amDone) {

    }
}
