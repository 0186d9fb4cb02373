package app.session2;

import app.backup.BackupManager;
import app.dispatch.HandlerRegistry;
import app.monitoring.ThroughputMonitor;
import app.net.address.Address;
import app.scheduling.Scheduler;
import app.services.SenderTask;
import app.settings2.SettingsContext;
import bus.MessageBus;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import fec.callback.BlockCallback;
import lombok.SneakyThrows;
import messages2.ServerSender;
import network.NetworkContext;
import protocol.codec.Message;

public final class NetworkSession implements NetworkContext {

    private MessageBus transport;
    private BackupManager nodeSource;
    private MessageRouter dispatcher;

    private MediatorPinger pinger;
    private ThroughputMonitor throughput;

    public NetworkSession(MessageBus transport, final BackupManager backup,
                          final SettingsContext providers, boolean pauseQueue, boolean noPing) {
        this.transport = transport;
        this.nodeSource = backup;
        dispatcher = new MessageRouter(transport);
        ServerSender queue = backup.getSchedulerQueue();
        if (!pauseQueue)
            queue.resume();


        pinger = noPing ? (MediatorPinger) null : new MediatorPinger(this.transport, queue);


        SenderTask sender = new SenderTask(queue);
        Scheduler.runPatient(sender);
        throughput = ThroughputMonitor.create(providers.getDatabase(), this);
        synchronized (HandlerRegistry.LOCK) {
            if (HandlerRegistry.getMessagesFor(1) == null) {
                HandlerRegistry.setHandler(new RoutingHandler(), 1);
            }
        }

    }

    public void start() {
        transport.setReceiver(dispatcher);
        if (pinger != null) pinger.start();
    }

    public void setHandler(BlockCallback h, int index) {
        dispatcher.setHandler(h, index);
    }


    public MessageBus getTransport() {
        return transport;
    }

    public Address getRemoteNode()
            throws NotConnectedToNetworkException {
        return transport.getRemoteNode();
    }

    public MachineId getMachineId() {
        return nodeSource.getMachineId();
    }

    @SneakyThrows
    public void send(Address dest, Message m, boolean forceRouting) {
        if (!isOnline())
            throw new NotConnectedToNetworkException();
        transport.send(dest, m, 60, forceRouting);
    }

    public MessageRouter getDispatcher() {
        return dispatcher;
    }

    public boolean isOnline() {
        if (pinger != null && !pinger.isOnline()) {
            return false;
        }
        return true;
    }

    public double getThroughput() {
        return throughput.getRate();
    }

    public MediatorPinger getPinger() {
        return pinger;
    }

    /**
     * The node this machine reaches the network through, as the current node tells it.
     */
    public NetworkContext.Node getNode() {
        return new NetworkContext.Node() {
            public Address getAddress() throws NotConnectedToNetworkException {
                return getCurrentNode();
            }
        };
    }

    public Address getCurrentNode()
            throws NotConnectedToNetworkException {
        return pinger == null ? transport.getRemoteNode() : pinger.getNode();
    }


}
