/*
 * Daemon thread that sends and receives user messages. Outgoing messages go through enqueue, which
 * looks up the recipient's sessions in the ElementCache, or asks the identity API on a miss, and
 * hands them to the RequestQueue. run takes entries from that queue and sends each through the
 * message bus. Incoming blocks are parsed in handleBlock and handled in handleMessage.
 * handleMessage records the sender, settles queued requests on delivery replies, and dispatches
 * new messages meant for the logged-in account. Every other message gets a delivery reply.
 * startSession creates the SessionSync, and node changes resync it.
 */
package messaging;

import app.net.address.Address;
import bus.MessageBus;
import fec.callback.BlockCallback;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.IdentityService;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import app.element.GroupElement;
import handling.MessageHandler;
import app.monitoring.NodeListener;
import app.logging.ErrorReporter;
import app.cache2.LoginSessions;
import app.message2.DeliveryMessage;
import app.message2.Message;
import app.message2.MessageFactory;
import app.message2.NotifyMessage;
import app.message2.RecipientMessage;
import protocol.Listener;
import app.retry.RequestQueue;
import app.retry.RetryEntry;
import app.identity.rpc.IdentityServiceApi;
import services.ServiceLocator;
import app.session2.NetworkSession;
import app.sync.ElementCache;

import java.nio.ByteBuffer;
import java.util.Collection;

public class UserMessageService extends Thread implements MessageHandler, BlockCallback, NodeListener {
    IdentityServiceApi connector; 
    RequestQueue queue;
    ElementCache store; 
    private MessageBus router;
    private SessionSync session;

    private MessageDispatcher dispatcher;

	private RecentMessageFilter filter;
	private IdentityService identity;

    public UserMessageService(NetworkSession net, MessageBus router, IdentityServiceApi connector, ElementCache store, IdentityService identity) {
        super("User Message Service");
        // As a daemon, this thread does not keep the JVM running.
        setDaemon(true);
        this.router = router;
        this.identity = identity;
        assert store != null;
        this.store = store;
        this.connector = connector;        
        net.setHandler(this, 2);
        if (net.getPinger()!=null)
            net.getPinger().addListener(this);
        // The queue shares this same store.
        queue = new RequestQueue(this.store);
        dispatcher = new MessageDispatcher(this);
        filter = new RecentMessageFilter();
        // start comes last, after queue is assigned, because run reads queue straight away.
        start();
    }

    @Override
    public void run() {
        try {
            // The loop ends only on InterruptedException, which stops the thread without logging.
            while (true) {
                RetryEntry entry = queue.take();
                deliver(entry, entry.getRequest());
            }
        } catch (InterruptedException e) {
        }
    }

    private void deliver(RetryEntry entry, RecipientMessage request) {
        router.send(entry.getAddress(), request, true);
    }

    public void enqueue(RecipientMessage message) {
        LoginSessions holder = store.getEntry(message.getRecipientKey());
        // On a miss, delivery waits for StoreKeysCallback, which caches the result and queues the
        // message itself.
        if (holder == null) {
            ServiceLocator.getInstance().getIdentityApi().requestForKeys(new StoreKeysCallback(this, message), 
                    new ElementKey[] { message.getRecipientKey() });
        } else {
            queue.enqueue(message, holder.getActiveSessions());
        }
    }

	public ElementCache getStore() {
	    return store;
    }

	public void handleMessage(Address source, Message msg) {
		ErrorReporter.getLogger().fine("Incoming user msg: " + msg);
		// The sender is stored against the source address for every message, before its type is
		// checked.
		getStore().store(msg.getSender(), source);
        // Type -98 is a delivery reply: it completes a queued request and gets no reply of its
        // own.
        if (msg.getType() == -98) {
            DeliveryMessage delivery = (DeliveryMessage) msg;
            queue.complete(delivery.getReference(), delivery.hasSender());
        } else {
            RecipientMessage imsg = (RecipientMessage) msg;
            ElementKey intendedRecipient = imsg.getRecipientKey();
            ElementKey safetyKey = null;
            try {
                // Only messages for the logged-in account are checked for repeats and dispatched;
                // others are still answered, with a null key.
                if (identity.getUser().getAccountKey().equals(intendedRecipient)) {
                    safetyKey = intendedRecipient;
                    // A reference already seen from this source among the last seven is answered
                    // but not dispatched again.
                    if (filter.recordIfNew(imsg.getReference(), source)) {
                        UserMessageService.this.dispatcher.dispatch(source, imsg);
                    }
                }
            } catch (NotLoggedInException e) {
                // Without a login, the reply carries a null key.
                safetyKey = null;
            }
            // The reply carries the incoming reference, which the -98 branch above uses to
            // complete the matching queued request.
            DeliveryMessage reply = new DeliveryMessage(msg.getReference(), safetyKey);
            router.send(source, reply, true);
        }
	}

    public void handleBlock(Listener l, Address source, ByteBuffer msg) {
        Message message = MessageFactory.parseMessage(msg);
        // Blocks that parse to null are dropped without a reply.
        if (message != null) 
            handleMessage(source, message);
    }

    public void startSession(UserSession identityProvider, IdentityServiceApi connector, GroupElement userElement) {
        session = new SessionSync(identityProvider, connector, this, userElement);
    }

    public void onKeyRemoved(ElementKey userkey) {
        // Clearing the session means later node changes no longer resync.
        if (session!=null) session = null;
        // Each key in the store gets a NotifyMessage through enqueue, so cache misses trigger key
        // lookups.
        for (ElementKey contact : (Collection<ElementKey>) store.keys()) {
            enqueue(new NotifyMessage(userkey, contact));
        }
    }
    
    public void onNoNode() {    
    }

    public void onNodeChanged(Address from) {
        // Before startSession, and after onKeyRemoved, node changes are ignored.
        if(session!=null){
            session.resync(from);
        }
    }
}
