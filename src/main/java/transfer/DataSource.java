package transfer;

import net.stream.message.DataMessage;
import transfer2.BufferedSequenceNumber;

import java.io.IOException;

public abstract class DataSource {
    /**
     * Prefetches blocks starting from the specified index, if applicable.
     */
    public abstract void prefetch(int i);

    /**
     * Creates a message ready to be serialized.
     */
    public abstract DataMessage createPacket(int i, BufferedSequenceNumber recipient, int head) throws IOException;

    public abstract int packetCount();

    public abstract int byteLength();

    public String toString() {
        return "DataSource with " + this.packetCount() + " packets";
    }
}
