/*
 * Sends connection request messages through the message bus and blocks callers until a matching
 * ping reply is delivered. Each call picks a random integer id and registers a PendingCall under
 * it in pendingCalls. deliver looks the id up, stores the reply and wakes all waiters on the map's
 * monitor. Each waiter then re-checks its own call, so one wakeup serves many threads. Ids are
 * removed once a caller stops waiting, so late replies are ignored.
 */
package app.ping;

import relay.ConnectionRequestMessage;
import relay.PingMessage;
import protocol.codec.Message;
import app.receiving.PacketReceiver;
import bus.MessageBus;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.NoAddressAvailableException;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.net.internal.addressing.mediation.MediationRequest;

import java.net.UnknownHostException;
import java.util.Random;
import java.util.TreeMap;

/**
 *         Sends ping and connection request messages and waits for the
 *         matching responses.
 */
public class RequestSender {
    /**
     * Shared source of request ids; a reply is matched only by this id.
     */
    private static final Random rand = new Random();

    private MessageBus sender;

    // Calls that are still active, identified by their request ID. Will be
    // notified when a matching response is received.
    private TreeMap pendingCalls = new TreeMap();

    /**
     * When null, send skips the notification.
     */
    private OutgoingListener outgoingListener;

    public RequestSender(MessageBus sender) {
        this.sender = sender;
    }

    /**
     * Request an answer to be sent to us. Blocks until either a response is
     * received or the request times out.
     */
    public PingMessage request(SimpleAddress target, int attempts,
            int timeoutMillis) throws NotConnectedToNetworkException, InterruptedException {
        return request(target, attempts, timeoutMillis, 0, false, false);
    }

    public PingMessage request(SimpleAddress target, int attempts,
            int timeoutMillis, int options, boolean useSuper, boolean useHp)
            throws NotConnectedToNetworkException, InterruptedException {
        // useSuper wins over useHp; with neither, the message carries no relay.
        SimpleAddress relay = useSuper ? getPingAddressSuper()
                : useHp ? getPingAddressHp() : null;
        return request(target, attempts, timeoutMillis, options, relay);
    }

    /**
     * Sends up to attempts messages with the same id, each waiting up to timeoutMillis, and stops
     * at the first reply. With attempts of zero nothing is sent and null is returned. On success
     * the reply's source port is overwritten with the round trip in milliseconds.
     */
    public PingMessage request(SimpleAddress target, int attempts,
            int timeoutMillis, int options, SimpleAddress relay) throws InterruptedException {
        assert !PacketReceiver.isReceiverThread();
        assert target != null;

        int id = rand.nextInt();
        PendingCall call = new PendingCall(this);

        int attempt = 0;

        // The call is registered before the first send, so a fast reply already finds it.
        synchronized (pendingCalls) {
            pendingCalls.put(id, call);
        }

        try {
        while (attempt < attempts && call.response == null) {
            // Prepare and send the PING request.
            ConnectionRequestMessage message = new ConnectionRequestMessage(
                    target);
            message.setId(id);
            message.setAnswerTargetPort(options);
            message.setRelay(relay);

            sender.send(new MediationRequest(target, message));
            synchronized (pendingCalls) {
                int remainingTimeout = timeoutMillis;
                // wait can return early on a notifyAll meant for another call, so the elapsed time
                // is subtracted and the wait resumed. Example: with a timeout of 1000, a wakeup
                // after 300 ms with no reply leads to a further wait of 700.
                while (call.response == null && remainingTimeout > 0) {
                    long start = MonotonicClock.elapsedMillis();
                    pendingCalls.wait(remainingTimeout);

                    remainingTimeout -= MonotonicClock.elapsedMillis() - start;
                }

                attempt++;
            }
        }
        } finally {
        // Always unregisters, even on interrupt, so a later reply for this id finds nothing and is
        // dropped.
        synchronized (pendingCalls) {
            pendingCalls.remove(id);
        }
        }

        if (call.response != null) {
            // The monotonic round trip from registration to delivery is stored in the reply's
            // source port for callers such as the ping loop.
            call.response.setSourcePort((int) (call.responseTime - call.startTime));
            call.response.setTargetPort((int) (System.currentTimeMillis() - call.startTime));
        }

        return call.response;
    }

    /**
     * Request an answer from each of a specified list of peers.
     * 
     * Each request is sent to the target of its own message.
     * 
     * Blocks until more than minSuccessTargets peers have replied or the
     * request times out.
     * 
     * Must not be called on the Receiver thread.
     */
    @SuppressWarnings("unchecked")
    public PingMessage[] requestAll(SimpleAddress[] targets, int timeout, int minSuccessTargets)
            throws InterruptedException {
        assert !Thread.currentThread().getName().startsWith("Receiver");
        // Sends one message per target, each with its own id, then waits against a single shared
        // timeout. The result array matches targets by index, with null where no reply came.
        int[] ids = new int[targets.length];
        PendingCall[] calls = new PendingCall[targets.length];

        // All calls are registered in one locked step before any message goes out.
        synchronized (pendingCalls) {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = rand.nextInt();
                calls[i] = new PendingCall(this);
                pendingCalls.put(ids[i], calls[i]);
            }
        }

        for (int i = 0; i < ids.length; i++) {
            // Prepare and send the PING request.
            ConnectionRequestMessage message = new ConnectionRequestMessage(targets[i]);
            message.setId(ids[i]);
            message.setAnswerTargetPort(0);
            sender.send(new MediationRequest(message.getTarget(), message));
        }

        synchronized (pendingCalls) {
            try {
                int remainingTimeout = timeout;
                // Counts answers on each wakeup. The loop ends once more than minSuccessTargets
                // have replied, so a value of 2 needs three replies, or when the timeout is spent.
                while (remainingTimeout > 0) {
                    // stop waiting once more than minSuccessTargets calls are answered
                    int answeredCalls = 0;
                    for (PendingCall call : calls) {                    
                        if (call.response != null){
                            answeredCalls++;
                        }
                    }
                    if (answeredCalls > minSuccessTargets){
                        break;
                    }
                    
                    long start = MonotonicClock.elapsedMillis();
                    pendingCalls.wait(remainingTimeout);
                    remainingTimeout -= MonotonicClock.elapsedMillis() - start;
                }
            } finally {
                // Ids are unregistered even on interrupt; a reply arriving later is ignored.
                for (int i = 0; i < ids.length; i++) {
                    pendingCalls.remove(Integer.valueOf(ids[i]));
                }
            }
        }

        PingMessage[] responses = new PingMessage[targets.length];

        for (int i = 0; i < responses.length; i++) {
            if (calls[i].response != null) {
                responses[i] = calls[i].response;
                responses[i].setSourcePort((int) (calls[i].responseTime - calls[i].startTime));
                responses[i].setTargetPort((int) (System.currentTimeMillis() - calls[i].startTime));
            }
        }

        return responses;
    }

    /**
     * Sends amount one-byte messages to pingAddress, waiting delayMillis after each one, the last
     * included. A delayMillis of zero makes wait block until notified.
     */
    public void keepAlive(SimpleAddress pingAddress, int delayMillis,
            int amount) throws InterruptedException {
        for (int i = 0; i < amount; i++) {
            sender.send(new MediationRequest(pingAddress, (byte) 64));
            synchronized (this) {
                this.wait(delayMillis);
            }
        }
    }

    /**
     * Send a message. A message with a relay is sent to the relay, any other
     * is wrapped in a PING packet.
     */
    public void send(ConnectionRequestMessage message) {
        Message wrapped = null;
        SimpleAddress address = null;

        // Wrap the request in a PING packet.
        if (message.getRelay() != null) {
            // A relayed message goes to the relay with its relay field cleared; the listener then
            // sees that cleared message.
            address = message.getRelay();
            message.setRelay(null);
            wrapped = message;
        } else {
            // Otherwise the message is wrapped in a PingMessage and sent to that message's pong
            // target.
            PingMessage pingMessage = new PingMessage(message);
            wrapped = pingMessage;
            address = pingMessage.getPongTarget();
        }

        if (outgoingListener != null) {
            outgoingListener.onOutgoing(address, message);
        }

        sender
                .send(new MediationRequest(address, wrapped));
    }

    /**
     * Deliver a received response, unblocking the thread waiting for it.
     */
    public void deliver(PingMessage response) {
        int id = response.getId();

        // A reply whose id is unknown or already removed is ignored.
        synchronized (pendingCalls) {
            PendingCall call = (PendingCall) pendingCalls.get(id);

            if (call != null) {
                call.response = response;
                call.responseTime = MonotonicClock.elapsedMillis();
                // Wakes every waiter, since all calls share this one monitor; each waiter checks
                // only its own call.
                pendingCalls.notifyAll();
            }
        }
    }

    /**
     * Each lookup turns a missing or unresolvable server into NotConnectedToNetworkException; the
     * four servers use distinct fixed ports.
     */
    public SimpleAddress getPingAddressA() throws NotConnectedToNetworkException {
        try {
            return new SimpleAddress(
                    ServerInfoManager.getInstance().getServerInfo(EServerType.PING_A).getAddress().getAddressBytes(),
                    13200);
        } catch (UnknownHostException e) {
            throw new NotConnectedToNetworkException(e);
        } catch (NoAddressAvailableException e) {
            throw new NotConnectedToNetworkException(e);
        }
    }

    public SimpleAddress getPingAddressB() throws NotConnectedToNetworkException {
        try {
            return new SimpleAddress(
                    ServerInfoManager.getInstance().getServerInfo(EServerType.PING_B).getAddress().getAddressBytes(),
                    13201);
        } catch (UnknownHostException e) {
            throw new NotConnectedToNetworkException(e);
        } catch (NoAddressAvailableException e) {
            throw new NotConnectedToNetworkException(e);
        }
    }

    /**
     * Static, unlike the others, so it can be used without an instance.
     */
    public static SimpleAddress getPingAddressHp() throws NotConnectedToNetworkException {
        try {
            return new SimpleAddress(
                    ServerInfoManager.getInstance().getServerInfo(EServerType.PING_HP).getAddress().getAddressBytes(),
                    13202);
        } catch (UnknownHostException e) {
            throw new NotConnectedToNetworkException(e);
        } catch (NoAddressAvailableException e) {
            throw new NotConnectedToNetworkException(e);
        }
    }

    public SimpleAddress getPingAddressSuper() throws NotConnectedToNetworkException {
        try {
            return new SimpleAddress(
                    ServerInfoManager.getInstance().getServerInfo(EServerType.PING_SUPER).getAddress().getAddressBytes(),
                    13203);
        } catch (UnknownHostException e) {
            throw new NotConnectedToNetworkException(e);
        } catch (NoAddressAvailableException e) {
            throw new NotConnectedToNetworkException(e);
        }
    }
}
