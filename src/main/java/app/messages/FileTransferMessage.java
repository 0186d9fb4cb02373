/*
 * Describes a transfer with three long values, first, last and total, plus an optional file name,
 * all stored as tagged blocks after the FlaggedMessage part of the buffer. getSizeHint stores each
 * block's value by tag and hands unknown tags to addBlock. getBodySize writes First, then Last,
 * then the name if it is not null, then Total, so the count is 3 or 4. readBlock is called for
 * every block that is read.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class FileTransferMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2936; }

    public FileTransferMessage() {
    }

    private long first;

    /**
     * The only nullable field: when it is null, no Name block is written and the count drops from
     * 4 to 3.
     */
    private String filename;

    private long last;

    private long total;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // A negative value, from a count byte above 127, makes the loop run zero times.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Kept so readBlock can be given the start of this block's content.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case -734611587: { // Total
                                    this.total = BufferCodec.readLong(packet);
                                    break;
                            }

                            case 1109068661: { // First
                                    this.first = BufferCodec.readLong(packet);
                                    break;
                            }

                            case 922060293: { // Last
                                    this.last = BufferCodec.readLong(packet);
                                    break;
                            }

                            // This Name tag value is not the one UserInfoMessage uses for its name
                            // field, so the two blocks do not match each other's cases.
                            case -734768633: { // Name
                                    this.filename = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            default: {
                                    // Any tag outside the four cases is passed to addBlock with
                                    // the superclass's position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Runs after each block regardless of which case handled it.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // Reserved up front because the total depends on whether filename is null.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* First */
            count++;
            blockOffset = reserveLengthField(packet, 1109068661);
            BufferCodec.putLong(first, packet);
            patchLength(packet, blockOffset);

            /* Last */
            count++;
            blockOffset = reserveLengthField(packet, 922060293);
            BufferCodec.putLong(last, packet);
            patchLength(packet, blockOffset);

            /* Name [Conditional] */
            if (filename != null) {
                    // Incremented inside the null check, so count always equals the number of
                    // blocks actually written.
                    count++;
                    blockOffset = reserveLengthField(packet, -734768633);
                    BufferCodec.writeUtf16String(filename, packet);
                    patchLength(packet, blockOffset);
            }

            /* Total */
            count++;
            // Total is written last, after the optional name; reading does not depend on this
            // order because it switches on the tag.
            blockOffset = reserveLengthField(packet, -734611587);
            BufferCodec.putLong(total, packet);
            patchLength(packet, blockOffset);

            // Receives 4 when a file name is present and 3 when it is not.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
