/*
 * A peer message carrying a single jump value as an int after the PeerRefMessage fields, read and
 * written at the same position. It shares the JumpTarget interface with ExtendedJumpMessage, so
 * both can be handled through their jump alone.
 */
package net.stream.message;

import transfer2.PeerRef;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

import net.peer.PeerRefMessage;

public class JumpMessage extends PeerRefMessage implements JumpTarget {

    private int jump;

    public JumpMessage(PeerRef peer, int jump) {
        super(peer);
        this.jump = jump;
    }

    public byte getType() {
        return -4;
    }

    public int getJump() {
        return jump;
    }

    public JumpMessage(ByteBuffer buffer) {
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
