package transfer;

import net.stream.message.DataMessage;
import transfer2.BufferedSequenceNumber;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Sends a given memory buffer as the first packet and the bytes of a byte
 * source in the following packets.
 */
public class ByteBufferSource extends DataSource {

    /**
     * bytes to be placed in the first packet
     */
    private ByteBuffer buffer;
    
    /**
     * rest of the bytes available
     */
    private ByteSource byteSource;

    public ByteBufferSource(ByteBuffer buffer, ByteSource byteSource) {
        this.buffer = buffer;
        this.byteSource = byteSource;
    }

    public void prefetch(int i) {
    }

    public DataMessage createPacket(int i, BufferedSequenceNumber recipient, int head) throws IOException {
        if(i == 0) {
            return new DataMessage(this.buffer, i, recipient, head);
        } else {
            int start = (i - 1) * 1024;
            int length = Math.min(byteSource.getSize() - start, 1024);
            ByteBuffer slice = byteSource.slice(start, length);
            return new DataMessage(slice, i, recipient, head);
        }
    }

    public int packetCount() {
        return DataMessage.blockCount(this.byteSource.getSize()) + 1;
    }

    public int byteLength() {
        return this.byteSource.getSize();
    }
}
