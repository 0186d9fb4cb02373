package app.session2;

import app.monitoring.NodeListener;
import app.net.address.Address;
import bus.MessageBus;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.common.tools.WeakObserverList;
import com.lanladex.data.net.internal.addressing.mediation.NoLivingNodeException;
import messages2.ServerCallbacks;
import relay.PingMessage;

import java.io.IOException;

public class MediatorPinger extends Thread {
    private final MessageBus transport;
    private final AddressProvider addressProvider;
    private final WeakObserverList eventQueue;
    private SimpleAddress mediator;
    private long lastContactTime;
    private Address currentNode;
    private Throwable lastError;

    public MediatorPinger(MessageBus transport, ServerCallbacks locator) {
        super("Mediatorpinger");
        this.transport = transport;
        this.currentNode = null;

        this.addressProvider = new AddressProvider(locator);
        this.eventQueue = new WeakObserverList();
        setDaemon(true);
    }

    public void run() {
        try {
            while (true)
                try {
                    Address node = this.transport.getRemoteNode();
                    if (hasFreshMediator()) {
                        PingMessage response = transport.getPingSender().request(this.mediator, 1, 1000);
                        if (response != null) {
                            if (!node.copy().getLocalAddress().sameSubnet(response.getPingSource())) {
                                this.transport.reconnect();
                            }
                            updateNode(node);
                        }
                    } else {
                        this.mediator = transport.resolve(addressProvider);
                        updateNode(node);
                    }
                    Thread.sleep(7000L);
                } catch (NoLivingNodeException e) {
                    updateNode(null);
                    this.lastError = e;
                    Thread.sleep(7000L);
                } catch (NotConnectedToNetworkException e) {
                    updateNode(null);
                    this.lastError = e;
                    Thread.sleep(7000L);
                } catch (IOException e) {
                    this.lastError = e;
                    Thread.sleep(30000L);
                }
        } catch (InterruptedException e) {
        }
    }

    private void updateNode(Address node) {
        if (node != null) {
            this.lastError = null;
            this.lastContactTime = MonotonicClock.elapsedMillis();
        }
        if ((currentNode != null) || (node != null)) {
            if (node == null) {
                this.currentNode = null;
                postUpdate(null);
            } else if (!node.isSameAs(currentNode)) {
                this.currentNode = node;
                postUpdate(node);
            }
        }
        synchronized (this) {
            notifyAll();
        }
    }

    private void postUpdate(Address node) {
        this.eventQueue.forEachLive(new NodeNotifier(this, node));
    }

    public void addListener(NodeListener listener) {
        this.eventQueue.register(listener);
    }

    public boolean isOnline() {
        if (this.currentNode != null) {
            return true;
        }
        return false;
    }

    public Address getNode()
            throws NotConnectedToNetworkException {
        if (currentNode == null) {
            throw new NotConnectedToNetworkException();
        }
        return currentNode;
    }

    private boolean hasFreshMediator() {
        if ((this.mediator != null) && (this.lastContactTime + 30000L > MonotonicClock.elapsedMillis()))
            return true;
        return false;
    }

    public String toString() {
        return getName() + ", address: " + (currentNode == null ? "offline" : this.currentNode) + ", last contact " +
                FormatUtils.formatTime(MonotonicClock.toSharedTime(this.lastContactTime)) + ", last problem: " + this.lastError;
    }
}
