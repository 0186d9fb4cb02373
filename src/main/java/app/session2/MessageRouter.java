package app.session2;

import app.dispatch.TrafficStats;

import app.logging.ErrorReporter;
import app.net.address.Address;
import bus.MessageBus;
import com.lanladex.application.ApplicationManager;
import com.lanladex.data.routing.internal.messages.AckMessage;
import com.lanladex.data.routing.internal.messages.IdMessage;
import com.lanladex.data.routing.internal.messages.MessageLengths;
import com.lanladex.data.routing.internal.messages.UnknownMessageTypeRuntimeException;
import com.lanladex.data.routing.internal.messages.VersionInfoMessage;
import fec.callback.BlockCallback;
import protocol.Handler2;
import protocol.Listener;
import protocol.codec.Message;

import java.nio.ByteBuffer;

public final class MessageRouter implements Handler2 {



    private MessageBus transport;
    private BlockCallback[] handlers;
    private final Object lock = new Object();
    private VersionInfoMessage pendingReply = null;
    private Address replyNode = null;

    public MessageRouter(MessageBus transport) {
        this.transport = transport;
        handlers = new BlockCallback[4];
    }

    /**
     * The traffic counted on the bus this router serves.
     */
    public TrafficStats getTrafficStats() {
        return transport.getStatistics().getStatistics();
    }

    public void setHandler(BlockCallback h, int mediationId) {
        assert mediationId >= 0 && mediationId < handlers.length;
        handlers[mediationId] = h;
    }


    public void handle(Listener listener, Address source, ByteBuffer in) {
        assert in != null;
        try {
            byte code = Message.peekType(in);
            if (code <= -1) {
                routeByType(listener, code, source, in);
            } else {
                if (code == 83) {
                    respondToPing(source, new IdMessage(in));
                } else if (code == 84) {
                    setReply(source, new VersionInfoMessage(in));
                } else if (code == 85) {
                    new AckMessage(in);
                    ErrorReporter.dumpThreads(true, false);
                }

            }

        } catch (UnknownMessageTypeRuntimeException e) {
        }
    }

    private void routeByType(Listener listener, byte code, Address source, ByteBuffer in) {
        assert code <= -1;

        int mediationId = MessageLengths.varIntLength(code);
        if (mediationId >= 0 && mediationId < handlers.length && handlers[mediationId] != null)
            handlers[mediationId].handleBlock(listener, source, in);
    }

    private void respondToPing(Address source, IdMessage ping) {
        String version = "no application";
        int versionNumber = -1;
        if (ApplicationManager.hasApplication()) {
            version = ApplicationManager.getApplication().getApplicationInfo().getCompilationName();
            versionNumber = ApplicationManager.getApplication().getApplicationInfo().getVersion();
        }
        VersionInfoMessage response = new VersionInfoMessage(ping.getId(), version, versionNumber);
        this.transport.send(source, response);
    }

    private void setReply(Address source, VersionInfoMessage v) {
        this.replyNode = source;
        this.pendingReply = v;
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
}
