/*
 * Carries a boolean enabled flag and an int mode as two tagged blocks after the FlaggedMessage
 * part of the buffer. getSizeHint stores each by tag, hands other tags to addBlock and calls
 * readBlock for every block. getBodySize always writes Enabled and then Mode, so writeBlocks
 * receives 2.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class ShareSettingsMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2915; }

    public ShareSettingsMessage() {
    }

    private boolean enabled;

    /**
     * Any int is accepted; the code neither checks nor limits the mode value.
     */
    private int mode;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // packet.get() is signed, so a count above 127 yields a negative number and no
            // iterations.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Saved so readBlock knows where this block's content starts.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case -454566994: { // Enabled
                                    // Assigned without this.; no local is named enabled or mode,
                                    // so the fields are set.
                                    enabled = BufferCodec.readBoolean(packet);
                                    break;
                            }

                            case -1443801150: { // Mode
                                    mode = BufferCodec.readIntValue(packet);
                                    break;
                            }

                            default: {
                                    // Tags other than Enabled and Mode are passed to addBlock with
                                    // the superclass's position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Called after the switch for each block.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // The count slot is reserved before the blocks and filled by writeBlocks.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Enabled */
            count++;
            // The reserved offset has to go to patchLength once the boolean is written.
            blockOffset = reserveLengthField(packet, -454566994);
            BufferCodec.putBoolean(enabled, packet);
            patchLength(packet, blockOffset);

            /* Mode */
            count++;
            blockOffset = reserveLengthField(packet, -1443801150);
            BufferCodec.putInt(mode, packet);
            patchLength(packet, blockOffset);

            // count is 2 because both blocks are unconditional.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
