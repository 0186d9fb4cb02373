package transfer;

import net.stream.message.ArrivalMessage;
import net.stream.message.DataMessage;
import net.stream.message.JumpMessage;
import net.stream.message.JumpTarget;
import net.stream.message.ProbeMessage;
import net.stream.message.TimedMessage;
import net.loss.LossEventRateEstimator;
import protocol.timing.SyncStamp;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;

import com.lanladex.common.data.BitArray;

import java.io.IOException;

/**
 * Picks the blocks to send in order, starting at the cursor, keeping the
 * state of each block in a slot. A block is sent again once the peer has
 * acknowledged a tick at or after its last sending and it has still not been
 * received.
 */
public class SlotBlockPicker implements TransferPicker {

    /**
     * Number of ticks passed since the transfer has been initiated.
     */
    private int tick = 1;
    
    /**
     * Highest tick acknowledged by the peer.
     */
    private int maxAckTick = 1;
    
    /**
     * Tick when the peer has last responded.
     */
    private int lastReplyTick = 1;

    /**
     * Number of blocks to be transferred.
     */
    private int len; 

    /**
     * Source to copy the bytes from.
     */
    private DataSource source;

    /**
     * Peer we are sending to. Outgoing packets are marked with this reference
     * until the other party responds.
     */
    private PeerRef peer;

    /**
     * Recipient to be included into each packet.
     */
    private BufferedSequenceNumber receiver;

    /**
     * Finished blocks.
     */
    private BitArray bitfield;

    /**
     * State of each block.
     */
    private BlockSlot[] slots; 
    
    /**
     * Position to start scheduling blocks from.
     */
    private int cursor;

    /**
     * Notified whenever a block is sent for the first time or again.
     */
    private LossEventRateEstimator congestion;

    /**
     * Constructs a fresh transfer for the recipient.
     *
     * @param source data source to read from
     * @param bitfield blocks already received, or {@code null}
     * @param peer reference attached to packets until the peer replies
     * @param receiver reference included into each packet
     * @param cursor initial block
     * @param congestion to monitor retransmissions
     */
    public SlotBlockPicker(DataSource source, BitArray bitfield, PeerRef peer, BufferedSequenceNumber receiver, int cursor, LossEventRateEstimator congestion) {
        this.len = source.packetCount();
        this.peer = peer;
        this.receiver = receiver;
        this.source = source;
        this.cursor = cursor;
        this.congestion = congestion;
        this.bitfield = bitfield != null && bitfield != BitArray.EMPTY ? bitfield : new BitArray(len);


        BlockSlot[] slots = new BlockSlot[len];
        for(int i = 0; i < len; i++) {
            slots[i] = new BlockSlot(this, this.bitfield, i);
        }

        this.slots = slots;

        this.source.prefetch(this.cursor);
    }
    
    /**
     * Moves the cursor to the position requested by the receiver, if that
     * position lies within the transfer.
     *
     * @param message from the receiver
     */
    public void onAck(JumpMessage message) {
        setCursor(message.getJump());
    }

    private void setCursor(int currentCursor) {
        if(currentCursor < 0 || currentCursor > this.len) {
            return;
        }
        this.cursor = currentCursor;
        this.source.prefetch(currentCursor);
    }

    /**
     * Records the blocks reported as received by the peer.
     */
    public void onData(ArrivalMessage arrival) {
        this.maxAckTick = Math.max(this.maxAckTick, arrival.getTick());
        this.lastReplyTick = tick;

        if(arrival instanceof JumpTarget) {
            JumpTarget ext = (JumpTarget) arrival;
            setCursor(ext.getJump());
        }

        bitfield.orBytes(arrival.getOffset(), arrival.getEnd(), arrival.getArrived());

        while(cursor < len && slots[cursor].isReceived()) {
            cursor++;
        }
    }

    /**
     * Returns the next packet to be sent to the receiver, or {@code null} if
     * the data source could not provide one.
     */
    public TimedMessage nextPacket(SyncStamp requestContext) throws IOException {
        int i = this.cursor;
        
        while(i < len && !slots[i].isWantedAt(maxAckTick)) {
            i++;
        }

        if(i >= len) {
            // no block wanted: send a probe instead
            this.tick += 1;
            return new ProbeMessage(receiver, tick);
        }

        DataMessage pkt = this.source.createPacket(i, receiver, tick + 1);

        if(pkt == null) {
            // no packet available
            return null;
        }

        this.tick += 1;

        if(slots[i].assignedTick > 0) {
            congestion.maybeUpdateInterval();
        } else {
            congestion.countLossEvent();
        }

        slots[i].assignedTick = tick;

        if(isLagging()) {
            // replies are lagging behind
            pkt.markForwarded();
        }

        if(lastReplyTick == 1) {
            // the peer has not replied yet
            pkt.setAddress(peer);
        }

        if(requestContext.isFresh()) {
            pkt.setReceipt(requestContext);
        }

        skipDone(i);

        return pkt;
    }

    /**
     * Finds the next wanted block and issues a prefetch request for it.
     */
    private void skipDone(int i) {
        while(i < len && !slots[i].isWantedAt(maxAckTick)) {
            i++;
        }

        this.source.prefetch(i);
    }

    /**
     * Returns {@code true} once the cursor has reached the end of the blocks.
     */
    public boolean isDone() {
        return cursor == len;
    }
    
    /**
     * Returns {@code true} if more than 18 ticks have passed since the peer
     * last replied. Packets are then marked as forwarded.
     *
     * @return if replies are lagging behind
     */
    public boolean isLagging() {
        return (tick - lastReplyTick) > 3*6;
    }

    public boolean isStalled() {
        int lag =  lastReplyTick-maxAckTick;
        return (tick - lastReplyTick) > (24 + lag);
    }

    /**
     * Gets the number of ticks since this has been initialized.
     *
     * @return the current tick, at least 1
     */
    public int currentTick() {
        return tick;
    }
}
