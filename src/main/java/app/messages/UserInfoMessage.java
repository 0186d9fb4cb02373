/*
 * Holds up to three optional strings, a name, a title and a description, as UTF-16 tagged blocks
 * after the FlaggedMessage part of the buffer. getSizeHint stores each block by tag, passes
 * unknown tags to addBlock and calls readBlock for every block. getBodySize writes only the
 * non-null strings, in the order Name, Title, Description, then patches the count, which can be
 * anything from 0 to 3.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class UserInfoMessage extends FlaggedMessage {
    public UserInfoMessage() {
    }

    /**
     * Null on a new instance until a Title block is read; while it stays null, getBodySize writes
     * no Title block.
     */
    private String title;

    private String name;

    private String description;

    @Override
    public short getType() { return 2952; }

    @Override
    public int getSizeHint(final ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // Signed byte: any count above 127 is negative, and no blocks are read.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Kept so readBlock receives where this block's content started.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            // This Name tag value is not the one FileTransferMessage uses for its
                            // file name.
                            case -1209600911: { // Name
                                    name = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            case 1585672629: { // Title
                                    this.title = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            case 2080212778: { // Description
                                    description = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            default: {
                                    // Unmatched tags go to addBlock with the superclass's
                                    // position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Called after every block, known or unknown.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(final ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // The count depends on which strings are non-null, so its byte is reserved first.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Name */
            if (name != null) {
                    // Incremented only for strings actually written: with name and description set
                    // and title null, count ends at 2.
                    count++;
                    blockOffset = reserveLengthField(packet, -1209600911);
                    BufferCodec.writeUtf16String(name, packet);
                    patchLength(packet, blockOffset);
            }

            /* Title */
            if (title != null) {
                    count++;
                    blockOffset = reserveLengthField(packet, 1585672629);
                    BufferCodec.writeUtf16String(title, packet);
                    patchLength(packet, blockOffset);
            }

            /* Description */
            if (description != null) {
                    count++;
                    blockOffset = reserveLengthField(packet, 2080212778);
                    BufferCodec.writeUtf16String(description, packet);
                    patchLength(packet, blockOffset);
            }

            // If all three strings are null, count stays 0 and no blocks are written.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
