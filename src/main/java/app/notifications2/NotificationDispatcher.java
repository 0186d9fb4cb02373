/*
 * Passes cached actions to a NotificationCallback. Actions under a group-type key go straight to
 * onSingle. Element actions wait in pending, grouped by parent key, until the parent container is
 * fetched and loaded. onFinished then resolves each waiting action against the container's links,
 * or removes the action's key from the cache when the element is gone.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.notifications.data.PendingAction;
import app.element.ContainerElement;
import app.element3.ElementStore;
import meta.element.MetaElement;
import services.ServiceLocator;
import app.sync2.SyncCallback;

import java.util.HashMap;

public class NotificationDispatcher implements SyncCallback, ElementEventListener {

    private NotificationCache cache;
    private NotificationCallback callback;
    /**
     * Maps a parent key to the notifications waiting for it, from the first registerPending for
     * that parent until onFinished removes the entry.
     */
    private HashMap pending;
        
    public NotificationDispatcher(NotificationCache cache, NotificationCallback callback) {
        this.callback = callback;
        this.cache = cache;
        this.pending = new HashMap();
    }

    /**
     * @param key may be an Element or a Parent-, Primary- or Target-Key of an ElementLink
     */
    public void dispatchAll(ElementKey key, PendingAction[] list) {
        // When the list holds any comment action, file-type actions are left out. Example:
        // [comment c, file f, other o] dispatches c and o; without c, all three are dispatched.
        boolean hasFlagged = hasFlagged(list);
        for(int i = 0; i < list.length; ++i) {
            PendingAction action = list[i];
            if(!hasFlagged || !action.isFileType()) {                
                dispatchOne(key, action);
            }
        }
    }

    /**
     * Stops at the first comment action; an empty array gives false.
     */
    private boolean hasFlagged(PendingAction[] arr) {
        boolean found = false;
        for(int i = 0; !found && i < arr.length; ++i) {
            if(arr[i].isCommentAction()) {
                found = true;
            }
        }
        return found;
    }

    /**
     * @param key may be an Element or a Target-Key of an ElementLink
     */
    private void dispatchOne(ElementKey key, PendingAction action) {
        // Group-type keys need no loading, so the callback at once gets a link from the action's
        // target to the key.
        if(key.isOfTypes(ElementTypeGroups.GROUPS)) {
            ElementLink link = new ElementLink(action.getTarget(), key);
            callback.onSingle(link, action);
        }
        else {
            // this is an element action, resolved once its parent is available
            assert key.getElementType() == 19 : key + ", " + action;
            ElementKey secondaryKey = action.getParentKey();
            // The action waits under its parent key; the key itself is kept so the element can be
            // found in that parent's links later.
            registerPending(action, secondaryKey, key);
        }
    }

    /**
     * @param skey may be a Parent- or Target-Key of an ElementLink
     * @param ekey may be an Element or Primary-Key of an ElementLink
     */
    private synchronized void registerPending(PendingAction action, ElementKey skey, ElementKey ekey) {
        PendingNotification[] head = new PendingNotification[]{ new PendingNotification(this, ekey, action ) };
        // put returns the previous array, so a null tail means this parent is new, and the element
        // cache is asked for it once. Later actions for the same parent are only prepended, newest
        // first, with no second request.
        PendingNotification[] tail = (PendingNotification[]) pending.put(skey, head);
        if(tail == null) {
            ServiceLocator.getElementCache().fireEventByKeys(null, action.getTarget(), skey, this);
        }
        else {
            PendingNotification[] list = new PendingNotification[head.length+tail.length];
            list = (PendingNotification[]) ArrayUtil.concat(head, tail, list);
            pending.put(skey, list);
        }
    }

    public void onElementChanged(MetaElement element) {
        // ignore
    }

    public void onElementAvailable(MetaElement element) {
        // Treats the element found as a container and loads it with this dispatcher as the
        // SyncCallback, which leads to onFinished.
        ContainerElement dir = (ContainerElement) element;
        dir.load(element.getCryptoContext(), this);
    }

    public void onFinished(ContainerElement dir, boolean differential) {
        // Takes the cache lock before its own lock, the same order replay and replayKeys follow
        // when they reach registerPending; removeKey below also locks the cache.
        synchronized(cache) {
            synchronized(this) {
                // Removing the entry means a later action for this parent starts a new lookup.
                PendingNotification[] pn = (PendingNotification[]) pending.remove(dir.getKey());
                if(pn != null) {
                    for(int p = 0; p < pn.length; ++p) {
                        PendingNotification cur = pn[p];
                        ElementStore links = dir.getLinks();
                        OwnedPayloadRecord rec;
                        rec = links == null ? null : links.findByKey(cur.elem);                        
                        // A null links store counts as a missing element.
                        if(rec == null) {
                            // If the element is deleted then clean up notifications
                            cache.removeKey(cur.elem, true);
                        }
                        else {
                            callback.onResolved(dir, rec, cur.subscription);
                        }
                    }
                }
            }
        }
    }

    public void onCompleted(ContainerElement dir) {
        // ignore
    }

    public void onStatusChanged(ContainerElement dir, boolean differential) {
        // ignore
    }

    public void onError(ElementException e) {
        // ignore
    }
}
