/*
 * Carries a boolean flag and a long identifier as two tagged blocks after the FlaggedMessage part
 * of the buffer. getSizeHint reads a signed block count, then stores each block's value by tag and
 * hands any other tag to addBlock. getBodySize writes both blocks unconditionally, since neither
 * field can be null, so writeBlocks always gets a count of 2.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class ActiveFlagMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2938; }

    public ActiveFlagMessage() {
    }

    /**
     * Defaults to false on a new instance when the body carries no Active block.
     */
    private boolean active;

    private long identifier;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // A count byte above 127 is negative as a Java byte, and the loop then runs zero
            // times.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Start of the block's content, handed to readBlock after the switch for known
                    // and unknown tags alike.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case -1299935213: { // Active
                                    this.active = BufferCodec.readBoolean(packet);
                                    break;
                            }

                            // This tag value is the same one PriorityMessage uses for its
                            // identifier.
                            case 1330420718: { // Identifier
                                    this.identifier = BufferCodec.readLong(packet);
                                    break;
                            }

                            default: {
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Called for every block once the switch is done.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            // Both blocks are written without conditions, so count reaches 2 before writeBlocks.
            byte count = 0;
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Active */
            count++;
            // The offset returned here has to go to patchLength after the boolean is written.
            blockOffset = reserveLengthField(packet, -1299935213);
            BufferCodec.putBoolean(active, packet);
            patchLength(packet, blockOffset);

            /* Identifier */
            count++;
            blockOffset = reserveLengthField(packet, 1330420718);
            BufferCodec.putLong(identifier, packet);
            patchLength(packet, blockOffset);

            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
