/*
 * Keeps the server-side subscriptions and the NotificationCache in step, working on the patient
 * scheduler thread. The constructor links itself to the cache and schedules the first poll, which
 * rewrites the subscriptions because pending starts true. Each successful run schedules the next
 * poll ten minutes later, and failures retry after thirty seconds. reschedule, markDirty,
 * scheduleFlush and dispose queue task objects instead of polling directly. dispose nulls the
 * cache, so the next poll ends the cycle. One SubscriptionManager is created lazily and kept
 * across polls.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.notifications.data.ESubscriptionType;
import app.element.GroupElement;
import app.logging.ErrorReporter;
import app.notifications.NotificationService;
import app.notifications.NotificationServiceApi;
import app.element2.ElementRecordMap;
import app.scheduling.Scheduler;
import app.view.PrivacySettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SubscriptionPoller implements Runnable {

    private NotificationCache cache;
    private UserAccount user;
    private GroupElement session;
    /**
     * True when the next poll must write the subscriptions again; it is read and cleared while
     * holding the batch lock.
     */
    private boolean pending;
    /**
     * Null until markDirty adds its first key; it is package-private, like batch, so other classes
     * in this package can reach it.
     */
    HashSet dirtyKeys;
    SubscriptionManager batch;

    public SubscriptionPoller(UserAccount user, GroupElement session, NotificationCache cache) {
        this.user = user;
        this.session = session;
        this.pending = true;
        this.cache = cache;
        // Lets the cache call scheduleFlush after removals.
        this.cache.setPoller(this);

        // first synchronization in 7 seconds
        Scheduler.schedulePatient(7000, this);
    }

    /**
     * Recreates all subscriptions and fetches all notifications
     */
    public void reschedule() {
        // Setting pending first makes the next poll, whichever task runs it, send the full
        // subscription set; the SyncTask is queued with no delay.
        pending = true;
        SyncTask task = new SyncTask(this);
        Scheduler.schedulePatient(0, task);
    }

    public void run() {
        poll(true, null);
    }

    /**
     * Called from the Patient Thread
     * @param followUp schedules the next poll when successful
     */
    void poll(boolean followUp, HashSet pathUpdateKeys) {
        // The pending flag is read and cleared while holding the batch lock, together with the
        // uploads. Example: after reschedule, pending is true, so this poll clears it, sends the
        // subscriptions and passes true to collectNotifications; the next timed poll sees false
        // and only sends pending changes and fetches notifications.
        try {
            assert Scheduler.isPatient();
            NotificationCache cache = this.cache;

            // A null cache means dispose has run; nothing is scheduled, so polling stops.
            if(cache != null) {
                // refresh session
                session = (GroupElement) session.getCurrentView();

                // A new service is created for each poll and is disposed in the finally block on
                // every path.
                NotificationService service = new NotificationService(true);
                try {                    
                    SubscriptionManager batch = getBatch(service);
                    boolean pending;
                    synchronized(batch) {
                        pending = this.pending;
                        if(pending) {
                            this.pending = false;
                            // When no header is stored, the notifications are reset and the
                            // current notification settings are saved as the header before the
                            // upload.
                            if(user.getSettings().getHeader() == null) {
                                batch.resetNotifications();
                                PrivacySettings settings = user.getNotificationSettings();
                                user.getSettings().setHeader(settings);
                                user.save();
                            }
                            // write subscriptions to server
                            sendBatch(service, user.getNotificationSettings(), batch);
                        }
                        // Runs on every poll, including polls that did not rewrite the
                        // subscriptions.
                        batch.sendPending(service, session.getSignature());
                    }
                    // fetch notifications from the server
                    List notifications = batch.collectNotifications(session, pathUpdateKeys, pending, service);
                    // register and dispatch
                    cache.dispatch(notifications);

                    // Ten minutes is 1000 * 60 * 10 = 600000 ms; a poll run with followUp false
                    // schedules nothing when it succeeds.
                    if(followUp) {
                        Scheduler.schedulePatient(1000 * 60 * 10, this);
                    }
                    return;
                }
                catch(RemoteException e) {
                    ErrorReporter.reportError(e);
                    // The retry runs this poller, which is a full poll with followUp true, even
                    // when the failed call had followUp false.
                    Scheduler.schedulePatient(1000 * 30, this); // try again in 30 seconds
                    return;
                }
                catch(IOException e) {
                    // I/O failures are retried the same way but are not reported.
                    Scheduler.schedulePatient(1000 * 30, this); // try again in 30 seconds
                    return;
                }
                catch (NotLoggedInException ex) {
                    // user has logged out
                }
                finally {
                    service.dispose();
                }
            }
        }
        catch(InterruptedException e) {
            // Restores the interrupt flag so the scheduler thread can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes the subscriptions to the server
     */
    private void sendBatch(NotificationServiceApi service, PrivacySettings settings, SubscriptionManager batch) {
        // refresh group
        session = (GroupElement) session.getCurrentView();
        // The signature of the refreshed view is passed along with the subscription update.
        AbstractSignedMessage holder = session.getSignature();
        HashSet keys = collectSubscriptions(
                settings,
                session.getSubscriber(),
                session.getKeysWithInvites(),
                session.getOtherKeys()
        );
        batch.updateSubscriptions(service, keys, holder);
    }

    private SubscriptionManager getBatch(NotificationServiceApi service) {
        // Created once from the first service and signature; later polls reuse it with their own
        // service, and only dispose resets it.
        if(batch == null) {
            batch = new SubscriptionManager(service, session.getSignature());
        }
        return batch;
    }

    /**
     * @param key is the account key (subscriber)
     * @return list of subscriptions
     */
    private HashSet collectSubscriptions(PrivacySettings settings, ElementKey key, Collection keysWithInvites, Collection otherKeys) {
        // File subscriptions come from the contact settings, and comment subscriptions come from
        // the share settings and visibility, each checked per target. The access-list links are
        // added last because they look for the folder-wide comment subscriptions built before
        // them.
        HashSet subscriptions = new HashSet();

        Iterator it = otherKeys.iterator();
        while(it.hasNext()) {
            ElementKey target = (ElementKey) it.next();
            if(settings.getContactSettings().isAllowed(target)) {
                SubscriptionKey sk = new SubscriptionKey(target, target, ESubscriptionType.NEW_FILE_IN_ANY_SUBFOLDER);
                subscriptions.add(sk);
            }
        }

        it = keysWithInvites.iterator();
        while(it.hasNext()) {
            ElementKey target = (ElementKey) it.next();
            if(settings.getGroupContactSettings().isAllowed(target)) {
                SubscriptionKey sk = new SubscriptionKey(target, target, ESubscriptionType.NEW_FILE_IN_ANY_SUBFOLDER);
                subscriptions.add(sk);
            }
        }

        // The subscriber's own key gets a folder-wide comment subscription only when the settings
        // are visible.
        if(settings.isVisible()) {
            SubscriptionKey sk = new SubscriptionKey(key, key, ESubscriptionType.NEW_COMMENT_IN_ANY_SUBFOLDER);
            subscriptions.add(sk);
        }

        it = otherKeys.iterator();
        while(it.hasNext()) {
            ElementKey target = (ElementKey) it.next();
            if(settings.getShareSettings().isAllowed(target)) {
                SubscriptionKey sk = new SubscriptionKey(target, target, ESubscriptionType.NEW_COMMENT_IN_ANY_SUBFOLDER);
                subscriptions.add(sk);
            }
        }

        it = keysWithInvites.iterator();
        while(it.hasNext()) {
            ElementKey target = (ElementKey) it.next();
            if(settings.getGroupShareSettings().isAllowed(target)) {
                SubscriptionKey sk = new SubscriptionKey(target, target, ESubscriptionType.NEW_COMMENT_IN_ANY_SUBFOLDER);
                subscriptions.add(sk);
            }
        }

        ArrayList records;
        try {
            // createKeys throws the gathered failures without declaring them
            if (false) throw (MultipleElementException) null;
            records = session.getAccessList().createKeys(session.getCryptoContext(), session, session.getSubscriber(), new byte[] { 28 });
        }
        catch (MultipleElementException ex) {
            ErrorReporter.reportError(ex);
            // the exception carries the records fetched without failure
            records = ex.getResult();
        }
        for(int i = 0; i < records.size(); ++i) {
            ElementRecordMap record = (ElementRecordMap) records.get(i);
            ElementLink[] entries = record.getEntries();
            for(int e = 0; e < entries.length; ++e) {
                ElementLink link = entries[e];
                SubscriptionKey sk = new SubscriptionKey(link.getPrimaryKey(), link.getPrimaryKey(), ESubscriptionType.NEW_COMMENT_IN_ANY_SUBFOLDER);
                // Example: a link with primary P and target T adds (P, T, NEW_COMMENT_AT_TARGET)
                // only if (P, P, NEW_COMMENT_IN_ANY_SUBFOLDER) is absent, so P's folder-wide
                // subscription takes the place of per-target ones.
                if(!subscriptions.contains(sk)) {
                    SubscriptionKey targetKey = new SubscriptionKey(link.getPrimaryKey(), link.getTargetKey(), ESubscriptionType.NEW_COMMENT_AT_TARGET);
                    subscriptions.add(targetKey);
                }
            }                
        }

        return subscriptions;
    }
    
    /**
     * @param key is the primary key of the patched element link
     */
    public synchronized void markDirty(ElementKey key) {
        // Only the first key added while dirtyKeys is null schedules a SyncPendingTask, seven
        // seconds later; later keys only join the set.
        assert key != null;
        if(dirtyKeys == null) {
            dirtyKeys = new HashSet();
            dirtyKeys.add(key);
            // flush changes after 7 seconds
            Scheduler.schedulePatient(7000, new SyncPendingTask(this));
        }
        else {
            dirtyKeys.add(key);
        }
    }

    public void scheduleFlush() {
        // Each call queues its own CheckSubscriptionsTask one minute later, so repeated calls
        // queue one task each.
        Scheduler.schedulePatient(1000 * 60, new CheckSubscriptionsTask(this));
    }

    public void onComment(ElementLink link) {
        // Before the first poll, or after dispose, batch is null and comments are ignored.
        // Otherwise, a comment at a target with no NEW_COMMENT_AT_TARGET subscription triggers a
        // full resubscription.
        SubscriptionManager m = batch;
        if(m != null) {
            if(!m.isSubscribed(link.getPrimaryKey(), link.getTargetKey(), ESubscriptionType.NEW_COMMENT_AT_TARGET)) {
                reschedule();
            }
        }
    }

    public void dispose() {
        // The signature is read before batch is cleared, and a DispatchTask seven seconds later
        // receives it only when a batch existed. Nulling the cache ends the poll cycle at its next
        // run.
        AbstractSignedMessage signature = session.getSignature();
        if(batch != null) {            
            Scheduler.schedulePatient(1000 * 7, new DispatchTask(this, signature));
            batch = null;
        }
        cache = null;
    }
}
