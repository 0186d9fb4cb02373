/*
 * Keeps a user's login sessions in step with the identity service. The constructor clears the
 * owner's store, saves the user's subscriber key and tries a first resync with the current network
 * node. resync sends a filtered login request to the given address and a batch request for all of
 * the user's keys. The results reach onKeysUpdated, which stores the sessions and queues an Ack
 * for each key. Both requests retry through their callbacks when IO fails.
 */
package messaging;

import app.net.address.Address;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import app.element.GroupElement;
import app.cache2.LoginSessions;
import app.message2.AckMessage;
import network.NetworkContext;
import network.NetworkContexts;
import app.identity.rpc.BatchListener;
import app.identity.rpc.IdentityServiceApi;

import java.util.Collection;

public class SessionSync {
    /**
     * Taken from NetworkContexts at construction; its node address is the target of the first
     * resync.
     */
    private NetworkContext identityCache;
    private ElementKey user;
    private UserSession identityProvider;
    IdentityServiceApi transport;

    private UserMessageService owner;

    public SessionSync(UserSession identityProvider, IdentityServiceApi connector, UserMessageService owner, 
            GroupElement userElement) {
        this.transport = connector;
        identityCache = NetworkContexts.current();
        this.owner = owner;
        this.identityProvider = identityProvider;
        
        // Clearing first drops any sessions cached before this login.
        owner.getStore().clear();
        user = userElement.getSubscriber();
        try{
            // The first resync goes to our own node. When not connected, it is skipped until
            // onNodeChanged is called.
            resync(identityCache.getNode().getAddress());
        }catch (NotConnectedToNetworkException e) {
        }
    }

    /**
     * synchronized, so overlapping resync calls on one instance run one after another.
     */
    public synchronized void resync(Address from) {
        try {
            GroupElement userElement = identityProvider.getUserElement();
            // Only goes on while the logged-in user's subscriber equals the one saved at
            // construction; for any other user, resync does nothing.
            if (userElement.getSubscriber().equals(user)) {
                LoginCallback callback = new LoginCallback(this, from, userElement);
                transport.requestWithFilter(callback, from, userElement.getSignature());
                // Update all keys
                Collection keylist = userElement.getAllKeys2();
                BatchListener callback2 = new KeyUpdateCallback(this, keylist);
                // The keys go out as an array, while KeyUpdateCallback keeps the collection itself
                // to send again on retry.
                transport.requestForKeys(callback2, (ElementKey[]) keylist.toArray(new ElementKey[keylist.size()]));
            }
        } catch (NotLoggedInException e) {
        }
    }

    public void onKeysUpdated(ElementKey[] keys, LoginSessions[] elements, long reqTime) {
        try {
            assert elements!=null;
            // The store is filled before any Ack is enqueued, and enqueue reads this store to
            // choose sessions.
            owner.getStore().putAll(keys, elements);
    
            for (ElementKey key : keys) { // send a new Ack message to all those keys
                owner.enqueue(new AckMessage(key));
            }
        } catch (NotLoggedInException e) {
        }
    }
}
