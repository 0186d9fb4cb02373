/*
 * Carries an int priority and a long identifier as two tagged blocks after the FlaggedMessage part
 * of the buffer. getSizeHint stores both by tag and passes any other tag to addBlock, calling
 * readBlock for every block. getBodySize writes Priority and then Identifier without conditions,
 * so the count is always 2.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class PriorityMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2943; }

    public PriorityMessage() {
    }

    /**
     * Uses the same Identifier tag value as ActiveFlagMessage.
     */
    private long identifier;

    private int priority;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // A count byte above 127 becomes negative in Java and no blocks are read.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Passed to readBlock after the switch to mark where this block's content
                    // began.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case 1330420718: { // Identifier
                                    this.identifier = BufferCodec.readLong(packet);
                                    break;
                            }

                            case -229073417: { // Priority
                                    this.priority = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            default: {
                                    // Unknown tags go to addBlock together with the superclass's
                                    // position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Called for every block.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // Slot for the block count, filled by writeBlocks with 2.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Priority */
            count++;
            // Priority is written before Identifier; since decoding matches by tag, this order
            // does not affect reading.
            blockOffset = reserveLengthField(packet, -229073417);
            BufferCodec.putInt(priority, packet);
            patchLength(packet, blockOffset);

            /* Identifier */
            count++;
            blockOffset = reserveLengthField(packet, 1330420718);
            BufferCodec.putLong(identifier, packet);
            patchLength(packet, blockOffset);

            // count is 2 here because both blocks are unconditional.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
