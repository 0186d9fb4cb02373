/*
 * Sends one int capacity as a single tagged block after the FlaggedMessage part of the buffer,
 * reads it back by tag, and passes any other tag to addBlock.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class CapacityMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2953; }

    public CapacityMessage() {
    }

    /**
     * Stays 0 on a new instance if the incoming body has no Capacity block.
     */
    private int capacity;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // Signed read: a count byte above 127 gives a negative count and skips the loop.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Saved so that readBlock knows where this block's content started.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case 2000710098: { // Capacity
                                    this.capacity = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            default: {
                                    // Tags other than Capacity go to addBlock together with the
                                    // superclass's position.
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
            byte count = 0;
            // Reserved before the block so writeBlocks can store the final count of 1 at this
            // offset.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Capacity */
            count++;
            // The offset returned here is passed to patchLength once the int has been written.
            blockOffset = reserveLengthField(packet, 2000710098);
            BufferCodec.putInt(capacity, packet);
            patchLength(packet, blockOffset);

            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
