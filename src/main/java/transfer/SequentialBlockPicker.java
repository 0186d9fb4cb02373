package transfer;

import net.stream.message.ArrivalMessage;
import net.stream.message.DataMessage;
import net.stream.message.ExtendedJumpMessage;
import net.stream.message.JumpMessage;
import net.stream.message.ProbeMessage;
import net.stream.message.TimedMessage;
import net.loss.LossEventRateEstimator;
import protocol.timing.SyncStamp;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;

import com.lanladex.common.data.BitArray;

import java.io.IOException;

/**
 * Picks the blocks to send in order, starting at the cursor. A block is sent
 * again once the peer has acknowledged a tick at or after its last sending
 * and it has still not been received.
 */
public class SequentialBlockPicker implements TransferPicker {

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
     * Finished blocks. Holds one extra bit at index len which is set once the
     * whole transfer has completed.
     */
    private BitArray bitfield;

    /**
     * Tick at which each block was last sent, or 0 if it was never sent.
     */
    private int[] assignedTicks; 
    
    /**
     * Position to start scheduling blocks from.
     *
     * @invariant 0 <= cursor <= len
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
    public SequentialBlockPicker(DataSource source, BitArray bitfield, PeerRef peer, BufferedSequenceNumber receiver, int cursor, LossEventRateEstimator congestion) {
        this.len = source.packetCount();
        assert cursor >= 0 && cursor <= len : cursor;
        this.peer = peer;
        this.receiver = receiver;
        this.source = source;
        this.cursor = cursor;
        this.congestion = congestion;
        if(bitfield == null || bitfield == BitArray.EMPTY) {
            this.bitfield = new BitArray(len+1);
        }else{
            this.bitfield = bitfield;
            this.bitfield.grow();
        }

        assert (this.bitfield.size() - 1) == len : 
            "Invalid len for " + source + ". Found: " 
                + source.packetCount() + ", expected: " 
                + (this.bitfield.size() - 1);
        this.assignedTicks = new int[len];

        this.source.prefetch(this.cursor);
    }
    
    /**
     * Moves the cursor to the position requested by the receiver, if that
     * position lies within the transfer.
     *
     * @param message from the receiver
     */
    public void onAck(JumpMessage message) {
        int jump = message.getJump(); 
        if(jump >= 0 && jump <= this.len) {
            advanceCursor(jump);
        }
    }

    /**
     * Sets cursor to advance in order beyond already received blocks.
     *
     * @param currentCursor the cursor as of the incoming packet, or -1 to keep
     * the current one
     */
    private void advanceCursor(int currentCursor) {
        int old = this.cursor;
        
        assert currentCursor >= -1 : currentCursor;

        if(currentCursor != -1) {
            this.cursor = currentCursor;
        }

        while(this.cursor < this.len && bitfield.isSet(this.cursor)) {
            this.cursor++;
        }

        if(old != this.cursor) {
            this.source.prefetch(this.cursor);
        }
    }

    /**
     * Records the blocks reported as received by the peer.
     */
    public void onData(ArrivalMessage arrival) {
        ExtendedJumpMessage message = (ExtendedJumpMessage) arrival;

        this.maxAckTick = Math.max(this.maxAckTick, message.getTick());
        this.lastReplyTick = tick;

        bitfield.orBytes(message.getOffset(), message.getEnd(), message.getArrived());
        
        advanceCursor(message.getJump());
    }

    /**
     * Returns the next packet to be sent to the receiver, or {@code null} if
     * the data source could not provide one.
     */
    public TimedMessage nextPacket(SyncStamp requestContext) throws IOException {
        int i = this.cursor;
        
        while(i < len && !isWanted(i, maxAckTick)) {
            i++;
        }

        if(i >= len | (i < 0)) {
            // no block wanted: send a probe instead
            return new ProbeMessage(receiver, ++tick);
        }

        DataMessage pkt = this.source.createPacket(i, receiver, tick + 1);

        if(pkt == null) {
            // no packet available
            return null;
        }

        ++tick;
        
        if(assignedTicks[i] > 0) {
            congestion.maybeUpdateInterval();
        } else {
            congestion.countLossEvent();
        }

        assignedTicks[i] = tick;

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

    private boolean isWanted(int i, int ack) {
        return assignedTicks[i] <= ack && !bitfield.isSet(i);
    }

    /**
     * Finds the next wanted block and issues a prefetch request for it.
     */
    private void skipDone(int i) {
        while(i < len && !isWanted(i, maxAckTick)) {
            i++;
        }

        this.source.prefetch(i);
    }

    /**
     * Returns {@code true} once the completion bit of the transfer is set.
     */
    public boolean isDone() {
        return bitfield.isSet(len);
    }
    
    /**
     * Returns {@code true} if more than 18 ticks have passed since the peer
     * last replied. Packets are then marked as forwarded.
     *
     * @return if replies are lagging behind
     */
    public boolean isLagging() {
        return tick - lastReplyTick > 3*6;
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
