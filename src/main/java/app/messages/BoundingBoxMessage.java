/*
 * Moves an axis-aligned box, a minimum and a maximum for each of X, Y and Z, as six float blocks
 * after the FlaggedMessage part of the buffer. getSizeHint reads the block count, assigns each
 * float by its tag, passes unknown tags to addBlock and calls readBlock for every block with its
 * content offset. getBodySize always writes all six blocks in the order MinX, MinY, MinZ, MaxZ,
 * MaxX, MaxY and reports a count of 6. The code does not compare minimum and maximum values, so a
 * box is stored exactly as it arrives.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class BoundingBoxMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2918; }

    public BoundingBoxMessage() {
    }

    /**
     * On a new instance every coordinate starts at 0.0f, so an axis whose block is missing from
     * the body reads as zero.
     */
    private float maxX;

    private float maxY;

    private float maxZ;

    private float minX;

    private float minY;

    private float minZ;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // Read as a signed byte: a value above 127 becomes negative and no blocks are read.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Recorded before the float is read so readBlock receives where this block's
                    // content began.
                    int contentOffset  = packet.position();

                    // The cases are in a different order from the one in which getBodySize writes
                    // the blocks; this is harmless because each block is matched by its own tag.
                    switch (blockTag) {
                            case 2119645617: { // MinX
                                    this.minX = BufferCodec.readFloat(packet);
                                    break;
                            }

                            case -1237609151: { // MinZ
                                    this.minZ = BufferCodec.readFloat(packet);
                                    break;
                            }

                            case 1502130590: { // MaxX
                                    this.maxX = BufferCodec.readFloat(packet);
                                    break;
                            }

                            case 312496564: { // MaxZ
                                    this.maxZ = BufferCodec.readFloat(packet);
                                    break;
                            }

                            case 2093141711: { // MinY
                                    this.minY = BufferCodec.readFloat(packet);
                                    break;
                            }

                            case 130045058: { // MaxY
                                    this.maxY = BufferCodec.readFloat(packet);
                                    break;
                            }

                            default: {
                                    // Any tag other than the six coordinates is passed to addBlock
                                    // together with the superclass's position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Runs for every block, whether a case above matched it or not.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            // Six unconditional blocks bring count to 6, well within the range of a byte.
            byte count = 0;
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* MinX */
            count++;
            blockOffset = reserveLengthField(packet, 2119645617);
            BufferCodec.putFloat(minX, packet);
            patchLength(packet, blockOffset);

            /* MinY */
            count++;
            blockOffset = reserveLengthField(packet, 2093141711);
            BufferCodec.putFloat(minY, packet);
            patchLength(packet, blockOffset);

            /* MinZ */
            count++;
            blockOffset = reserveLengthField(packet, -1237609151);
            BufferCodec.putFloat(minZ, packet);
            patchLength(packet, blockOffset);

            /* MaxZ */
            count++;
            // MaxZ comes before MaxX and MaxY; because decoding matches tags, this order can
            // change without affecting getSizeHint here.
            blockOffset = reserveLengthField(packet, 312496564);
            BufferCodec.putFloat(maxZ, packet);
            patchLength(packet, blockOffset);

            /* MaxX */
            count++;
            blockOffset = reserveLengthField(packet, 1502130590);
            BufferCodec.putFloat(maxX, packet);
            patchLength(packet, blockOffset);

            /* MaxY */
            count++;
            blockOffset = reserveLengthField(packet, 130045058);
            BufferCodec.putFloat(maxY, packet);
            patchLength(packet, blockOffset);

            // Fills the reserved count slot with 6 and receives the superclass's position.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
