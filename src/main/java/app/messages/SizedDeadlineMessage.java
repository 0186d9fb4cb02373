/*
 * Carries an int size and a long deadline as two tagged blocks after the FlaggedMessage part of
 * the buffer, and it can be built empty or with both values. getSizeHint stores each block by tag
 * and passes unknown tags to addBlock, calling readBlock for every block. getBodySize always
 * writes Size and then Deadline, giving a count of 2.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class SizedDeadlineMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2949; }

    /**
     * Passes true to the FlaggedMessage constructor, while the no-argument constructor relies on
     * the superclass's no-argument constructor, so the two constructors give FlaggedMessage
     * different input.
     */
    public SizedDeadlineMessage(long deadline, int size) {
        super(true);

        this.deadline = deadline;
        this.size = size;
    }

    /**
     * Leaves deadline at 0 and size at 0 until getSizeHint reads them from a buffer.
     */
    public SizedDeadlineMessage() {
    }

    private long deadline;

    private int size;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // A count byte above 127 reads as negative, and the loop then does nothing.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Start of this block's content, used by readBlock after the switch.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case 3530753: { // Size
                                    this.size = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            // Same Deadline tag value as in QuotaUpdateMessage.
                            case 3599307: { // Deadline
                                    this.deadline = BufferCodec.readLong(packet);
                                    break;
                            }

                            default: {
                                    // Other tags are passed to addBlock with the superclass's
                                    // position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Runs for every block in the body.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // Reserved now and filled with the final count by writeBlocks.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Size */
            count++;
            // The offset returned here must reach patchLength after the int is written.
            blockOffset = reserveLengthField(packet, 3530753);
            BufferCodec.putInt(size, packet);
            patchLength(packet, blockOffset);

            /* Deadline */
            count++;
            blockOffset = reserveLengthField(packet, 3599307);
            BufferCodec.putLong(deadline, packet);
            patchLength(packet, blockOffset);

            // Gets a count of 2, since neither block is conditional.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
