/*
 * A message that carries nothing beyond the peer reference handled by PeerRefMessage. Its
 * constructors and toBytes only delegate, and getType returns a code of its own among the message
 * classes here.
 */
package net.stream.message;

import transfer2.PeerRef;

import java.nio.ByteBuffer;

import net.peer.PeerRefMessage;

public class EmptyMessage extends PeerRefMessage {

    public EmptyMessage(PeerRef peer) {
        super(peer);
    }

    /**
     * Get the protocol message type.
     *
     * @return the protocol message type
     */
    public byte getType() {
        return -7;
    }

    public EmptyMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
    }

    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
    }

    public String toString() {
        return super.toString();
    }
}
