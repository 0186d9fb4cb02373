/*
 * Wraps an envelope for the dispatcher. Every property comes from the inner envelope except
 * sending. Sending drops the buffer's first byte and queues the rest on the dispatcher for the
 * receiver, so the bytes go through the proxy pipeline instead of the datagram channel.
 */
package net.proxy;

import app.net.address.Address;
import app.net.address.Envelope;
import com.lanladex.common.data.SimpleAddress;

import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class DispatchedItem implements Envelope {

    private Envelope inner;
    private Dispatcher dispatcher;

    public DispatchedItem(Dispatcher dispatcher, Envelope inner) {
        this.dispatcher = dispatcher;
        this.inner = inner;
    }

    public Address getDestination() {
        return inner.getDestination();
    }

    public int getPriority() {
        return inner.getPriority();
    }

    public long getCreationTime() {
        return inner.getCreationTime();
    }

    public boolean hasPayload() {
        return inner.hasPayload();
    }

    public boolean isReliable() {
        return inner.isReliable();
    }

    public boolean isRetryable() {
        return inner.isRetryable();
    }

    public boolean isSendable() {
        return inner.isSendable();
    }

    public int sendVia(DatagramChannel dc, ByteBuffer sendbuf, SimpleAddress receiver) {
        // Measured before the first byte is skipped, so the caller is told the full size. With 10
        // bytes remaining, 9 are queued and 10 is returned.
        int serialized = sendbuf.remaining();
        
        // skip the first byte
        sendbuf.position(sendbuf.position() + 1);
        
        // message
        byte[] content = new byte[sendbuf.remaining()];
        sendbuf.get(content);

        // hand the packet to the dispatcher
        dispatcher.enqueue(receiver, content);

        return serialized;
    }

    public void toBytes(ByteBuffer buf) {
        inner.toBytes(buf);
    }
}
