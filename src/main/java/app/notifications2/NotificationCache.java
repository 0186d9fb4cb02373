/*
 * Holds the pending actions received from the server, drops duplicates through the seen set, and
 * indexes them twice: byElement maps each action's target to its actions, and byKey maps every key
 * of the action except the last. dispatch registers new actions while holding the object lock and
 * tells the SubscriptionListener bag about them only after releasing it, so listeners run without
 * the lock. replay and replayKeys walk byElement through a NotificationDispatcher.
 * removeNotification and removeKey consume actions and shrink the indexes, then fire onRefresh and
 * schedule a poller flush.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.CopyOnWriteBag;
import com.lanladex.domain.notifications.data.PendingAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Contains all the notifications we got from the server.
 */
public class NotificationCache {

    /**
     * Null until setPoller is called; while it is null, notifyPoller does nothing.
     */
    private SubscriptionPoller poller;
    /**
     * Every registered action still held by the cache; register uses it to drop repeats, and
     * release and removeAll take actions out of it.
     */
    private HashSet seen;
    /**
     * Maps each key of an action except the last to the actions carrying it; a removeKey call with
     * removeIndex set drops a whole entry at once.
     */
    private HashMap byKey;
    /**
     * Maps an action's target to its actions; replay and replayKeys read this index.
     */
    private HashMap byElement;
    /**
     * Shared with SessionNotifier; each element is cast to SubscriptionListener when it is
     * notified.
     */
    private CopyOnWriteBag listeners;

    public NotificationCache(CopyOnWriteBag listeners) {
        this.listeners = listeners;
        // clear builds all three collections, so the constructor relies on it to leave no index
        // null.
        clear();
    }

    /**
     * Swaps in a new empty map for each index and a new empty seen set; poller and listeners are
     * kept.
     */
    public void clear() {
        byKey = new HashMap();
        byElement = new HashMap();
        seen = new HashSet();
    }

    public void setPoller(SubscriptionPoller poller) {
        this.poller = poller;
    }

    /**
     * Example: for [a, b, a] where a is new and b is already seen, only the first a passes
     * register, so onNotifications receives [a]. onDeleted then gets each target for which
     * register reported a first or group notification. Either call is skipped when its list is
     * empty.
     */
    public void dispatch(List notifications) {
        ArrayList elementKeys = new ArrayList(notifications.size());
        ArrayList added = new ArrayList(notifications.size());
        
        // register all notifications
        synchronized(this) {
            for (Iterator it = notifications.iterator(); it.hasNext();) {
                PendingAction action = (PendingAction) it.next();
                if(register(action, elementKeys)) {
                    added.add(action);
                }
            }
        }

        // notify about the new notifications
        if(added.size() > 0) {
            PendingAction[] actionArray = new PendingAction[added.size()];
            actionArray = (PendingAction[]) added.toArray(actionArray);
            Iterator it = listeners.iterator();
            while(it.hasNext()) {
                SubscriptionListener listener = (SubscriptionListener) it.next();                
                listener.onNotifications(actionArray);
            }
        }

        // notify about the affected element keys
        if(elementKeys.size() > 0) {
            Iterator it = listeners.iterator();
            while(it.hasNext()) {
                SubscriptionListener listener = (SubscriptionListener) it.next();
                listener.onDeleted(elementKeys);
            }
        }
    }

    /**
     * Called on the Patient Thread only
     * @return true if it is new
     */
    private synchronized boolean register(PendingAction action, ArrayList elementKeys) {
        // seen.add returns false for an action already held, so a repeat is neither indexed nor
        // reported.
        if(seen.add(action)) {
            ElementKey[] keys = action.getKeys();

            // The last key of each action is left out of byKey, and release removes the action
            // from the same range of keys.
            for(int k = 0; k < keys.length - 1 /*not the last*/; ++k) {
                addToIndex(byKey, keys[k], action);
            }

            // True when the target had no entry yet, or when a group action joins an existing
            // entry; dispatch passes such targets to onDeleted.
            boolean isGroupNotification = addToIndex(byElement, action.getTarget(), action);
            if(isGroupNotification) {
                elementKeys.add(action.getTarget());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true for the first action stored under a key; for any later action it returns
     * whether that action is a group action. Example: an empty key T gets [a] and true, then
     * adding a non-group b gives [a, b] and false.
     */
    private boolean addToIndex(HashMap map, ElementKey key, PendingAction action) {
        boolean firstNotification;
        PendingAction[] list = (PendingAction[]) map.get(key);
        if(list == null) {
            map.put(key, new PendingAction[] { action });
            firstNotification = true;
        } else {
            // append
            PendingAction[] tmp = new PendingAction[list.length + 1];
            tmp = ArrayUtil.append(list, action, tmp);
            map.put(key, tmp);
            firstNotification = action.isGroupAction();
        }
        return firstNotification;
    }

    /**
     * Takes the entry out first and then puts back what remains: the list without the action,
     * nothing if the action was the only element, or the unchanged list if the action is absent. A
     * missing key leaves the map as it was.
     */
    private synchronized void removeFromIndex(HashMap map, ElementKey key, PendingAction action) {
        // read
        PendingAction[] list = (PendingAction[]) map.remove(key);
        if(list != null) {
            // search
            int pos = ArrayUtil.indexOf(list, action);
            if(pos >= 0) {
                if(list.length > 1) {
                    // remove
                    PendingAction[] tmp = new PendingAction[list.length - 1];
                    tmp = ArrayUtil.removeAt(list, pos, tmp);
                    map.put(key, tmp);
                }
                // else removed completely
            }
            else {
                // write again
                map.put(key, list);
            }
        }
    }

    /**
     * This method dispatches
     * <tt>callback.onSingle</tt> and <tt>callback.onResolved</tt>.
     */
    public synchronized void replay(NotificationCallback callback) {
        // Each call creates a new dispatcher, so the pending parent lookups of one replay stay
        // separate from another's.
        NotificationDispatcher dispatcher = new NotificationDispatcher(this, callback);
        // Walking a shallow copy of the map keeps the loop valid if a callback reached from
        // dispatchAll removes byElement entries while it runs.
        HashMap tmp = (HashMap) byElement.clone();
        Iterator it = tmp.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ElementKey key = (ElementKey) entry.getKey();
            PendingAction[] list = (PendingAction[]) entry.getValue();
            dispatcher.dispatchAll(key, list);
        }
    }

    /**
     * This method dispatches
     * <tt>callback.onSingle</tt> and <tt>callback.onResolved</tt>.
     */
    public synchronized void replayKeys(NotificationCallback callback, ArrayList keys) {
        // Keys with no byElement entry are skipped silently.
        NotificationDispatcher dispatcher = new NotificationDispatcher(this, callback);
        for(int i = 0; i < keys.size(); ++i) {
            ElementKey key = (ElementKey) keys.get(i);
            PendingAction[] list = (PendingAction[]) byElement.get(key);
            if(list != null) {
                dispatcher.dispatchAll(key, list);
            }
        }
    }

    /**
     * Passes a null action, which removes every action under the key, group actions included
     * because the force flag is set.
     */
    public void removeKey(ElementKey key, boolean removeIndex) {
        removeNotification(key, null, removeIndex, true);
    }

    /**
     * With an action given, only that action leaves byElement, and a group action is kept unless
     * forceDeleteGroupActions is set. With a null action, every non-group action is removed, and
     * group actions too when forced. Listeners and the poller are told only when something was
     * removed, and only after the lock is released.
     */
    public void removeNotification(ElementKey key, PendingAction action, boolean removeIndex, boolean forceDeleteGroupActions) {
        boolean success = false;
        synchronized(this) {
            if(action != null) {
                if(action.isGroupAction() && !forceDeleteGroupActions) {
                    // Returns before success can be set, so no refresh or flush is fired.
                    return;
                }
                PendingAction[] list = (PendingAction[]) byElement.get(key);
                if(ArrayUtil.contains(list, action)) {
                    // found
                    success = true;
                    if(list.length > 1) {
                        // remove
                        PendingAction[] tmp = new PendingAction[list.length - 1];
                        tmp = ArrayUtil.removeElement(list, action, tmp);
                        byElement.put(key, tmp);
                    }
                    else {
                        // remove last entry
                        byElement.remove(key);
                    }
                    // release can leave the action in byKey and seen if consume did not finish it.
                    release(action);
                }
            }
            else {
                PendingAction[] list = (PendingAction[]) byElement.get(key);
                if(list != null) {
                    // Example: the list [g, n1, n2], where g is a group action, gives count 2 and
                    // kept [g] without force, so the entry becomes [g]. With force, count 3 equals
                    // the length and the entry is removed. A list of only group actions without
                    // force gives count 0 and stays as it is.
                    int count = 0;
                    ArrayList kept = new ArrayList(list.length);
                    for(int i = 0; i < list.length; ++i) {
                        // counts the number of removed notifications
                        PendingAction pa = list[i];
                        if(!pa.isGroupAction() || forceDeleteGroupActions) {
                            ++count;
                            release(pa);
                            success = true;
                        } else {
                            kept.add(pa);
                        }
                    }
                    if(count == list.length) {
                        // remove last entry
                        byElement.remove(key);
                    } else if(count > 0) {
                        byElement.put(key, (PendingAction[]) kept.toArray(new PendingAction[kept.size()]));
                    }
                }
            }
            if(removeIndex) {
                // As the assert states, dropping the byKey index goes only with the key-wide
                // removal above; removeAll then clears each listed action from both indexes and
                // from seen.
                assert action == null;
                PendingAction[] list = (PendingAction[]) byKey.remove(key);
                if(list != null) {
                    removeAll(list);
                    success = true;
                }
            }
        }
        if(success) {
            fireChanged();
            notifyPoller();
        }
    }

    /**
     * Consumes the action and removes it from the indices once it is consumed
     */
    private void release(PendingAction action) {
        // Only an action that is consumed after consume() is removed from byKey and seen; the
        // caller has already taken it out of byElement.
        action.consume();
        if(action.isConsumed()) {
            ElementKey[] keys = action.getKeys();
            for(int k = 0; k < keys.length - 1; ++k) {
                ElementKey elemkey = keys[k];
                removeFromIndex(byKey, elemkey, action);
            }
            seen.remove(action);
        }
    }

    /**
     * Used when an index (byKey) is removed
     */
    private synchronized void removeAll(PendingAction[] list) {
        // Clears every key of each action from byKey, the last key included, removes its byElement
        // entry under the target, and then calls forceConsume instead of consume.
        for(int i = 0; i < list.length; ++i) {
            PendingAction pa = list[i];
            ElementKey[] keys = pa.getKeys();
            for(int k = 0; k < keys.length; ++k) {
                ElementKey elemkey = keys[k];
                removeFromIndex(byKey, elemkey, pa);
            }
            removeFromIndex(byElement, pa.getTarget(), pa);
            seen.remove(pa);
            pa.forceConsume();
        }
    }    

    /**
     * Asks the poller to schedule its delayed subscription check; before setPoller is called this
     * does nothing.
     */
    private void notifyPoller() {
        if(poller != null) {
            poller.scheduleFlush();
        }
    }

    public void fireChanged() {
        // Tells every listener to refresh; removeNotification calls it after a successful removal,
        // and outside callers can call it too.
        if(listeners != null) {
            Iterator it = listeners.iterator();
            while(it.hasNext()) {
                SubscriptionListener listener = (SubscriptionListener) it.next();
                listener.onRefresh();
            }
        }        
    }
}
