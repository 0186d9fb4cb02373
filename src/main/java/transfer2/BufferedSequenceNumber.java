/*
 * Reads a two-byte unsigned sequence number from a buffer; the superclass folds values above
 * 0x8000, so 0x8005 becomes 5.
 */
package transfer2;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class BufferedSequenceNumber extends SequenceNumber{
    public BufferedSequenceNumber(int val) {
        super(val);
    }

    public static BufferedSequenceNumber fromBuffer(ByteBuffer buffer) {
        return new BufferedSequenceNumber(BufferCodec.readUnsignedInt(buffer, 2));
    }
}
