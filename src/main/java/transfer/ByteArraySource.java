package transfer;

import net.stream.message.DataMessage;
import transfer2.BufferedSequenceNumber;

/**
 * Data source backed by an in-memory byte array.
 */
public class ByteArraySource extends DataSource {

    /**
     * Data to be transmitted.
     */
    private byte[] data;

    public ByteArraySource(byte[] data) {
        this.data = data;
    }

    public DataMessage createPacket(int i, BufferedSequenceNumber recipient, int head) {
        return new DataMessage(data, i * 1024,
                i, recipient, head);
    }

    public void prefetch(int i) {
        // in memory, so no prefetch needed
    }

    public int packetCount() {
        return DataMessage.blockCount(data.length);
    }

    public int byteLength() {
        return data.length;
    }
}
