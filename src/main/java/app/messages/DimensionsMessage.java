/*
 * Encodes three int sizes, width, height and depth, as tagged blocks after the FlaggedMessage part
 * of the buffer. getSizeHint assigns each known tag to its field and sends other tags to addBlock,
 * calling readBlock for every block. getBodySize always writes Width, Height and Depth in that
 * order, so writeBlocks receives a count of 3.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class DimensionsMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2917; }

    public DimensionsMessage() {
    }

    /**
     * Package-private, unlike the private fields of the other message classes shown, so other
     * classes in app.messages can read or set these three fields directly.
     */
    int depth;

    int height;

    int width;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // packet.get() is signed, so any count byte above 127 produces a negative count and no
            // iterations.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Content start for this block, passed to readBlock after the switch.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            // Assigned without this., which still reaches the field because no
                            // local or parameter here is named width.
                            case -189540954: { // Width
                                    width = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            case 881603830: { // Height
                                    height = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            case -1734006794: { // Depth
                                    depth = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            default: {
                                    // Unknown tags are handed to addBlock along with the
                                    // superclass's position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Called for each block, matched or not.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // The count slot is reserved now and filled by writeBlocks once all three blocks are
            // written.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Width */
            count++;
            // Each reserveLengthField offset must be passed to patchLength after the matching
            // value is written.
            blockOffset = reserveLengthField(packet, -189540954);
            BufferCodec.putInt(width, packet);
            patchLength(packet, blockOffset);

            /* Height */
            count++;
            blockOffset = reserveLengthField(packet, 881603830);
            BufferCodec.putInt(height, packet);
            patchLength(packet, blockOffset);

            /* Depth */
            count++;
            blockOffset = reserveLengthField(packet, -1734006794);
            BufferCodec.putInt(depth, packet);
            patchLength(packet, blockOffset);

            // count is 3 at this point, one for each size field.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
