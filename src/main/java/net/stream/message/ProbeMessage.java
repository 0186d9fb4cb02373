/*
 * A timed message with no fields of its own. On the wire it is just the TimedMessage part, a
 * sending stamp set at serialization and a tick, under its own type code.
 */
package net.stream.message;

import transfer2.BufferedSequenceNumber;

import java.nio.ByteBuffer;

public class ProbeMessage extends TimedMessage {

    public ProbeMessage(BufferedSequenceNumber sequence, int tick) {
        super(sequence, tick);
    }

    /**
     * Get the protocol message type.
     *
     * @return the protocol message type
     */
    public byte getType() {
        return -3;
    }

    public ProbeMessage(ByteBuffer buffer) {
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
