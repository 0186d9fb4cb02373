/*
 * An ArrivalMessage that also carries a jump value, written as an int after all arrival fields and
 * read back from the same place.
 */
package net.stream.message;

import transfer2.PeerRef;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ExtendedJumpMessage extends ArrivalMessage implements JumpTarget {

    private int jump;

    public ExtendedJumpMessage(TimedMessage timed, PeerRef peer, BitArray markers, int jump, int markerCound) {
        // The jump argument only positions the arrival window, acting as its tick; the stored
        // jump, and so getJump, comes from the last argument.
        super(timed, peer, markers, jump);
        this.jump = markerCound;
    }

    public int getJump() {
        return jump;
    }

    /**
     * Get the protocol message type.
     *
     * @return the protocol message type
     */
    public byte getType() {
        return -6;
    }

    public ExtendedJumpMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        jump = BufferCodec.readIntValue(buffer);
    }

    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        BufferCodec.putInt(jump, buffer);
    }

    public String toString() {
        String result = super.toString();
        result += "\t\tjump: " + jump + "\n";
        return result;
    }
}
