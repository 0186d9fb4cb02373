/*
 * Carries a long maximum and a long minimum as two tagged blocks after the FlaggedMessage part of
 * the buffer. getSizeHint stores each by tag, passes unknown tags to addBlock and calls readBlock
 * for every block. getBodySize always writes MaxValue and then MinValue, so the count given to
 * writeBlocks is 2.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class RangeMessage2 extends FlaggedMessage {
    @Override
    public short getType() { return 2921; }

    public RangeMessage2() {
    }

    /**
     * No ordering between maxValue and minValue is enforced; both are kept exactly as read.
     */
    private long maxValue;

    private long minValue;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // Signed read: a count byte above 127 is negative and no blocks are processed.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Content start, handed to readBlock after the switch.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case 506342240: { // MaxValue
                                    this.maxValue = BufferCodec.readLong(packet);
                                    break;
                            }

                            case -147152236: { // MinValue
                                    this.minValue = BufferCodec.readLong(packet);
                                    break;
                            }

                            default: {
                                    // Any other tag goes to addBlock with the superclass's
                                    // position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Runs for every block, matched or not.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // Reserved first and later filled by writeBlocks with the block count.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* MaxValue */
            count++;
            // This offset goes to patchLength after the long is written.
            blockOffset = reserveLengthField(packet, 506342240);
            BufferCodec.putLong(maxValue, packet);
            patchLength(packet, blockOffset);

            /* MinValue */
            count++;
            blockOffset = reserveLengthField(packet, -147152236);
            BufferCodec.putLong(minValue, packet);
            patchLength(packet, blockOffset);

            // count is 2: both blocks are written without conditions.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
