/*
 * Ties notification state to the login: each onLogin builds a new NotificationCache and
 * SubscriptionPoller that share one listener bag, and onLogout drops the cache and disposes the
 * poller. Listener events become poller reschedules, dirty marks or cache removals, and each does
 * nothing while the user is logged out.
 */
package app.notifications2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.CopyOnWriteBag;
import com.lanladex.domain.identity.ExtendedLoginListener;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import app.element.GroupElement;
import app.element.UserElement;
import app.element4.ElementMap;
import meta.element.MetaElement;
import services.ServiceLocator;

public class SessionNotifier implements NotificationListener, ExtendedLoginListener {

    private NotificationCache cache;
    private SubscriptionPoller poller;
    /**
     * Lives across logins, so listeners added once are passed to every new cache.
     */
    private CopyOnWriteBag listeners = new CopyOnWriteBag();

    public SessionNotifier(UserSession session) {
        // Registers for session events before the first onLogin. If no user is logged in, the
        // exception is swallowed, and cache and poller stay null until a login event arrives.
        session.getEventDispatcher().register(this);

        // register self to ServiceLocator
        ServiceLocator.register(this);

        try {
            onLogin(session.getUser(), session.getUserElement());
        } catch (NotLoggedInException e) { }
    }
    
    public void onReady() {}

    public void addListener(SubscriptionListener listener) {
        listeners.add(listener);
    }

    public synchronized void onLogin(UserAccount user, GroupElement session) {
        // Replaces cache and poller; the poller's constructor links itself to this cache and
        // schedules its first poll.
        cache = new NotificationCache(listeners);
        poller = new SubscriptionPoller(user, session, cache);
    }

    public synchronized void onLogout(UserAccount account) {        
        cache = null;
        if(poller != null) {
            poller.dispose();
            poller = null;
        }
    }

    /**
     * Throws instead of returning null, so callers meet a logged-out state as
     * NotLoggedInException.
     */
    public synchronized NotificationCache getCache() throws NotLoggedInException {
        if(cache == null) {
            throw new NotLoggedInException();
        }
        return cache;
    }

    public void onKeyDeleted(KeyKey key) {
        refresh();
    }

    public void onKeyChanged(KeyKey key) {
        // Read once into a local so the null check and the call use the same cache even if
        // onLogout clears the field in the meantime.
        NotificationCache cache = this.cache;
        if(cache != null) {
            // Drops every notification under the key's elem, group actions included, together with
            // its byKey index.
            cache.removeKey(key.elem, true);
        }
    }

    public void onKeyMoved(KeyKey key) {
        refresh();
    }

    public void onElementChanged(ElementKey key) {
        SubscriptionPoller poller = this.poller;
        if(poller != null) {
            poller.markDirty(key);
        }
    }

    public void refresh() {
        SubscriptionPoller poller = this.poller;
        if(poller != null) {
            poller.reschedule();
        }
    }
    
    /**
     * @param link may be null
     */
    public void onComment(ElementLink link) {
        SubscriptionPoller poller = this.poller;
        if(poller != null && link != null) {
            poller.onComment(link);
        }
    }

    public void onUserChanged(UserAccount user) {}

    /**
     * A clearance list changed, so who may see what changed: every subscription is made again.
     */
    public void updateClearanceList(MetaElement element) {
        refresh();
    }

    /**
     * The notifications of a changed user element are fetched again.
     */
    public void updateUser(UserElement user) {
        onElementChanged(user.getKey());
    }

    /**
     * A group's clearances became readable, so the subscriptions are made again with them.
     * Throws NotLoggedInException when no one is logged in.
     */
    public void registerListener(ElementMap clearances) throws NotLoggedInException {
        // Called only for its exception, which stops the refresh when no one is logged in.
        getCache();
        refresh();
    }
}
