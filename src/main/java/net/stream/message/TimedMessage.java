/*
 * Base for messages that carry a tick and a sending stamp after the ReferencedMessage fields. The
 * stamp is filled from the clock each time toBytes runs. A freshly built message therefore reports
 * a stamp value of 0 until sent, while a decoded one reports the sender's value.
 */
package net.stream.message;

import net.peer.ReferencedMessage;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

import transfer2.BufferedSequenceNumber;

public abstract class TimedMessage extends ReferencedMessage {

    private Stamp sendingTime;
    private int tick;

    public TimedMessage(BufferedSequenceNumber sequence, int tick) {
        super(sequence);
        this.tick = tick;
        sendingTime = new Stamp();
    }

    public int getStampValue() {
        return sendingTime.getValue();
    }

    public int getTick() {
        return tick;
    }

    public TimedMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        sendingTime = Stamp.read(buffer);
        tick = BufferCodec.readIntValue(buffer);
    }

    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        assert sendingTime != null;
        // Stamped here at serialization, so the recorded time reflects the actual send.
        sendingTime.toBytes(buffer);
        BufferCodec.putInt(tick, buffer);
    }

    public String toString() {
        String result = super.toString();
        result += "\t\tsendingTime: " + sendingTime + "\n";
        result += "\t\ttick: " + tick + "\n";
        return result;
    }
}
