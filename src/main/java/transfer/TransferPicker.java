package transfer;

import net.stream.message.ArrivalMessage;
import net.stream.message.JumpMessage;
import net.stream.message.TimedMessage;
import protocol.timing.SyncStamp;

import java.io.IOException;

/**
 * Selects the blocks of a transfer to be sent next.
 */
public interface TransferPicker {
    /**
     * Received a jump request from the receiver.
     *
     * @param msg message from the receiver
     */
    public void onAck(JumpMessage msg);

    /**
     * Updates the state of this picker with the blocks reported as received.
     */
    public void onData(ArrivalMessage msg);

    /**
     * Computes which packet to send next.
     *
     * @param requestContext state from the receiver we are scheduling from
     * @return next packet to be sent, or {@code null} if none is available
     * @throws IOException if reading the block has failed
     */
    public TimedMessage nextPacket(SyncStamp requestContext) throws IOException;

    /**
     * Whether a transfer is finished.
     *
     * @return the completion flag
     */
    public boolean isDone();

    /**
     * Returns {@code true} if the remote host seems to have stopped replying.
     *
     * @return {@code true} if we are waiting for replies
     */
    public boolean isStalled();

    /**
     * Number of ticks since the beginning of the transfer.
     *
     * @return the current tick
     */
    public int currentTick();
}
