package transfer2;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * The sequence number under which a peer transfer is registered; written as two bytes like every
 * sequence number.
 */
public class PeerRef extends SequenceNumber {
    public PeerRef(int val) {
        super(val);
    }

    public static PeerRef fromBuffer(ByteBuffer buffer) {
        return new PeerRef(BufferCodec.readUnsignedInt(buffer, 2));
    }

    public static PeerRef read(ByteBuffer buffer) {
        return fromBuffer(buffer);
    }
}
