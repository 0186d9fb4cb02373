package transfer;

import app.logging.ErrorReporter;
import app.messaging.MessageFactory;
import app.net.address.Address;
import app.net.address.Envelope;
import buffer.Buffer2;
import net.stream.message.ArrivalMessage;
import net.stream.message.EmptyMessage;
import net.stream.message.JumpMessage;
import net.stream.message.ProbeMessage;
import net.stream.message.TimedMessage;
import protocol.Channel2;
import protocol.timing.SyncStamp;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;
import transfer2.TransferCallback;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.data.dht.Abortable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * End point of a data object being transferred using channels.
 */
public class SendableTransfer implements Envelope, TransferListener, Abortable {

    /**
     * Destination address.
     */
    private Address destination;

    private TransferCallback listener;

    /**
     * Number of consecutive probe messages sent out.
     */
    private int repeatCount = 0;

    /**
     * Tracks the rate of this transfer.
     */
    private Buffer2 rateLimiter;

    /** Initial send time. */
    private long lastStartTime;

    /**
     * Number of packets written out.
     */
    private int sentBlocks;

    /** Time at which the next packet is due. */
    private long nextSendTime;

    /**
     * Whether {@code nextSendTime} needs recalculation, in particular when
     * a packet has been turned into binary form.
     */
    private boolean needsRecalc;

    /** Time the last message from the peer arrived. */
    private long lastReceiveTime;

    /**
     * Picks the packets to be sent.
     */
    private TransferPicker picker;

    /**
     * Round-trip timing of the connection.
     */
    private Channel2 rtt;

    /**
     * Reference of the receiver, included into each packet.
     */
    private BufferedSequenceNumber receiverRef;

    /**
     * Peer reference of this transfer.
     */
    private PeerRef peer;

    /**
     * Receipt stamp to be sent back to the peer.
     */
    private SyncStamp requestContext = new SyncStamp();

    /**
     * Whether the transfer has been stopped.
     *
     * @see #stop(int, Exception)
     */
    private boolean stopped = false;
    /**
     * Whether the peer seems to have stopped replying.
     */
    private boolean broken = false;
    private long brokenSince;
    /**
     * Packet fetched by {@link #isSendable()} and written out by
     * {@link #toBytes(ByteBuffer)}.
     */
    private TimedMessage pending;

    private MessageFactory connectionPool;

    /**
     * Constructs a new endpoint.
     *
     * @param connectionPool provides the channel and is notified on stop
     * @param source object to be transfered
     * @param bitfield blocks already received, or {@code null}
     * @param destination destination address
     * @param receiverRef reference of the receiver
     * @param peer peer reference
     * @param offset first block to be sent
     * @param rateLimiter tracks the transfer rate
     * @param listener notified when the transfer stops
     * @param pickerType 1 for the slot picker, else the sequential one
     */
    public SendableTransfer(MessageFactory connectionPool, DataSource source,
            BitArray bitfield, Address destination, BufferedSequenceNumber receiverRef,
            PeerRef peer, int offset, Buffer2 rateLimiter,
            TransferCallback listener, int pickerType) {

        this.receiverRef = receiverRef;
        this.peer = peer;
        this.destination = destination;
        this.listener = listener;
        this.rateLimiter = rateLimiter;

        int delay = CommonUtils.random.nextInt(MAX_RATE / rateLimiter.getSize() + 1);

        this.nextSendTime = MonotonicClock.elapsedMillis() + Math.min(2000, delay);
        this.lastReceiveTime = this.nextSendTime;
        this.lastStartTime = this.nextSendTime;
        this.needsRecalc = false;
        this.connectionPool = connectionPool;
        this.rtt = connectionPool.getThreadPool();

        if(pickerType == 1) {
            this.picker = new SlotBlockPicker(source, bitfield, peer, receiverRef, offset, this.rtt.getOwner());
        } else {
            this.picker = new SequentialBlockPicker(source, bitfield, peer, receiverRef, offset, this.rtt.getOwner());
        }
    }

    /**
     * @return 80
     */
    public int getPriority() {
        return 80;
    }

    private static final int MAX_RATE = 1024000;

    /**
     * Returns the time at which the next packet is due, recomputing it after
     * a packet has been written out.
     *
     * @return the scheduling parameter
     */
    public long getCreationTime() {
        if(needsRecalc) {
            if(broken) {
                nextSendTime += Math.max(2000, rtt.getSize());
            } else if(repeatCount >= 1) {
                nextSendTime += repeatCount * rtt.getSize();
            } else {
                nextSendTime += Math.min(MAX_RATE / rateLimiter.getSize(), 2000);
            }

            nextSendTime = Math.max(nextSendTime, MonotonicClock.elapsedMillis());

            needsRecalc = false;
        }

        return nextSendTime;
    }

    /**
     * @return false always
     */
    public boolean isRetryable() {
        return false;
    }

    /**
     * Fetches the next packet from the picker unless one is pending.
     *
     * @return if a packet is ready to be sent
     */
    public boolean isSendable() {
        try {
            if(pending != null) {
                return true;
            }

            pending = picker.nextPacket(requestContext);

            if(pending == null) {
                // No packet available: try again a bit later.
                nextSendTime += 50;
                return false;
            }

            return true;
        } catch(IOException t) {
            stop(peer.getNumber(), t);
            return false;
        }
    }

    /**
     * Returns true if data transfer is still active.
     * @return if there is more to send
     */
    public boolean hasPayload() {
        if(broken && ((MonotonicClock.elapsedMillis() - brokenSince) > 15000)) {
            /*
             * give up after being broken for more than 15 seconds
             */
            stop(peer.getNumber(), new IOException("Stopping since broken " + this));
        }
        if(this.stopped) {
            return false;
        }

        if(this.picker.isDone()) {
            this.stop(-1, null);
            return false;
        }

        updateBrokenState();
        return true;
    }

    /**
     * Detects changes between broken/repaired.
     */
    private void updateBrokenState() {
        final long silence = MonotonicClock.elapsedMillis() - lastReceiveTime;
        boolean stateChanged = picker.isStalled() && (silence > rtt.getSize() + 200);

        if(stateChanged != broken) {
            this.broken = !broken;
            if(broken) {
                brokenSince = MonotonicClock.elapsedMillis();

                ErrorReporter.getLogger().warning("Transfer broken at " + (MonotonicClock.elapsedMillis() % 60000));
            } else {
                ErrorReporter.getLogger().warning("Transfer restored at at " + (MonotonicClock.elapsedMillis() % 60000));
            }
        }
    }

    /**
     * Writes the pending packet into the buffer. Consecutive probe messages
     * are counted.
     *
     * @requires isSendable()
     */
    public void toBytes(ByteBuffer slice) {
        assert pending != null;
        repeatCount = pending instanceof ProbeMessage ? repeatCount + 1 : 0;
        needsRecalc = true;
        sentBlocks++;
        /*
         * report progress
         */
        TransferCallback listener = this.listener;

        if(listener != null) {
            listener.onAck(sentBlocks);
        }

        pending.toBytes(slice);
        this.pending = null;
    }

    public Address getDestination() {
        return this.destination;
    }

    /**
     * Stops the transfer with the given error.
     */
    public void abortWith(String error) {
        stop(0, new IOException(error));
    }

    /**
     * Stops the transfer with the given status.
     */
    public void stopWithStatus(int status) {
        stop(status, null);
    }

    public void setQuality(int value) {
        assert false;
    }

    public void onData(ArrivalMessage msg) {
        lastReceiveTime = MonotonicClock.elapsedMillis();
        int stamp = msg.toRelativeStamp(lastReceiveTime);
        rtt.setVersion((short) stamp);
        requestContext.setStamp(msg.getReceiverStampValue());
        rateLimiter.setSize(msg.getRate());
        picker.onData(msg);
    }

    public void onCancel(EmptyMessage message) {
        abort();
    }

    public void onAck(JumpMessage msg) {
        picker.onAck(msg);
    }

    public boolean isReliable() {
        return false;
    }

    public String toString() {
        return "Sendable, " + peer + ", receiver ref: " + receiverRef + ", tick " + picker.currentTick() + "\t" + this.destination;
    }

    public boolean isSameAs(Address link) {
        return destination.isSameAs(link);
    }

    public synchronized void stop(int status, Exception error) {
        if(!stopped) {
            stopped = true;
            rateLimiter.finish();

            connectionPool.getRoutingTable().remove(peer);

            if(listener != null) {
                if(error == null) {
                    if(status == -1) {
                        listener.complete(rateLimiter.getSize());
                    } else {
                        listener.onStopped(status);
                    }
                } else {
                    listener.onError(error, rateLimiter.getSize());
                }
                listener = null;
            }
        }
    }

    public int getIndex() {
        return stopped ? 0 : 600000;
    }

    public void abort() {
        stop(peer.getNumber(), new IOException("Transfer aborted"));
    }

    public int sendVia(DatagramChannel second, ByteBuffer buffer, SimpleAddress next) throws IOException {
        return second.send(buffer, next.getSocketAddress());
    }
}
