/*
 * A peer message carrying one string, written after the PeerRefMessage fields with BufferCodec's
 * UTF-16 string encoding and read back with the matching decoder.
 */
package net.stream.message;

import transfer2.PeerRef;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

import net.peer.PeerRefMessage;

public class TextMessage extends PeerRefMessage {

    private String message;

    public TextMessage(String message, PeerRef peer) {
        super(peer);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Get the protocol message type.
     *
     * @return the protocol message type
     */
    public byte getType() {
        return -8;
    }

    public TextMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        message = BufferCodec.readUtf16String(buffer);
    }

    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // A null message cannot be serialized, and the constructor does not check for null, so
        // callers must pass a string.
        assert message != null;
        BufferCodec.writeUtf16String(message, buffer);
    }

    public String toString() {
        String result = super.toString();
        result += "\t\tmessage: " + message + "\n";
        return result;
    }
}
