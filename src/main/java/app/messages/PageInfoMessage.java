/*
 * Carries a page count, a page index and an optional email as tagged blocks after the
 * FlaggedMessage part of the buffer. getSizeHint reads the block count and stores each block's
 * value by tag, passing unknown tags to addBlock and every block to readBlock. getBodySize writes
 * PageCount, then Email only if it is non-null, then PageIndex, so the count is 2 or 3.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class PageInfoMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2924; }

    public PageInfoMessage() {
    }

    /**
     * No relation to pageIndex is checked; both ints are stored exactly as read.
     */
    private int pageCount;

    private int pageIndex;

    /**
     * Optional: null means no Email block is written. The Email tag value is shared with
     * AccountInfoMessage and PositionMessage.
     */
    private String email;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // Signed byte read: any count above 127 comes out negative and no blocks are read.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Start of the content, used by readBlock after the switch.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case -1846480678: { // PageIndex
                                    this.pageIndex = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            case 1080393667: { // PageCount
                                    this.pageCount = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            case -172367055: { // Email
                                    this.email = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            default: {
                                    // Unmatched tags go to addBlock along with the superclass's
                                    // position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Called for every block, including the three known ones.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // The count is only known after the email check, so its byte is reserved first and
            // filled by writeBlocks.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* PageCount */
            count++;
            blockOffset = reserveLengthField(packet, 1080393667);
            BufferCodec.putInt(pageCount, packet);
            patchLength(packet, blockOffset);

            /* Email [Conditional] */
            if (email != null) {
                    // With email null, only PageCount and PageIndex are written and count ends at
                    // 2; with an email it ends at 3.
                    count++;
                    blockOffset = reserveLengthField(packet, -172367055);
                    BufferCodec.writeUtf16String(email, packet);
                    patchLength(packet, blockOffset);
            }

            /* PageIndex */
            count++;
            // PageIndex follows the optional Email; the reader matches blocks by tag, so this
            // order is not required for decoding.
            blockOffset = reserveLengthField(packet, -1846480678);
            BufferCodec.putInt(pageIndex, packet);
            patchLength(packet, blockOffset);

            // Stores the final count, 2 or 3, at the reserved offset.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
