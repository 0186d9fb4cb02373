/*
 * Carries an int count and a long deadline as two tagged blocks after the FlaggedMessage part of
 * the buffer. getSizeHint stores each by tag and sends unknown tags to addBlock, and getBodySize
 * always writes Deadline and then Count. Both methods declare a local named count that hides the
 * field, so every access to the field goes through this.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class QuotaUpdateMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2905; }

    public QuotaUpdateMessage() {
    }

    /**
     * Named the same as the local count variables in both methods below, so it is reachable there
     * only as this.count.
     */
    private int count;

    private long deadline;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // This local hides the field from here on; the loop bound comes from the buffer, not
            // from the field.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case 112204398: { // Count
                                    // this. is required: a bare count here would assign the loop
                                    // bound instead of the field.
                                    this.count = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            // Same Deadline tag value as in SizedDeadlineMessage.
                            case 3599307: { // Deadline
                                    this.deadline = BufferCodec.readLong(packet);
                                    break;
                            }

                            default: {
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            // Local block counter, separate from the count field that is written below.
            byte count = 0;
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Deadline */
            count++;
            blockOffset = reserveLengthField(packet, 3599307);
            BufferCodec.putLong(deadline, packet);
            patchLength(packet, blockOffset);

            /* Count */
            count++;
            blockOffset = reserveLengthField(packet, 112204398);
            // Must stay this.count; a bare count would write the local block counter, which is 2
            // at this point.
            BufferCodec.putInt(this.count, packet);
            patchLength(packet, blockOffset);

            // Passes the local block counter, 2, not the field.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
