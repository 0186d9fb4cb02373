/*
 * Holds a latitude and a longitude as floats plus an optional email, written as tagged blocks
 * after the FlaggedMessage part of the buffer. getSizeHint stores each known block by tag, hands
 * other tags to addBlock and calls readBlock for every block. getBodySize always writes Latitude
 * and Longitude, then Email only when it is not null, so writeBlocks gets a count of 2 or 3.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class PositionMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2925; }

    public PositionMessage() {
    }

    /**
     * The code puts no range on latitude or longitude; whatever float is stored is written as it
     * is.
     */
    private float latitude;

    private float longitude;

    private String email;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // Read as a signed byte, so a count above 127 becomes negative and skips the loop.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Content start of this block, given to readBlock once the switch is done.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            case 749760232: { // Latitude
                                    this.latitude = BufferCodec.readFloat(packet);
                                    break;
                            }

                            case -187077857: { // Longitude
                                    this.longitude = BufferCodec.readFloat(packet);
                                    break;
                            }

                            // Same Email tag value as in AccountInfoMessage and PageInfoMessage.
                            case -172367055: { // Email
                                    this.email = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            default: {
                                    // Tags outside the three cases are passed to addBlock with the
                                    // superclass's position.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Executes for every block, whether or not a case matched it.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // Reserved before any block because Email may or may not be written.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Latitude */
            count++;
            // The offset returned here has to reach patchLength after the float is written.
            blockOffset = reserveLengthField(packet, 749760232);
            BufferCodec.putFloat(latitude, packet);
            patchLength(packet, blockOffset);

            /* Longitude */
            count++;
            blockOffset = reserveLengthField(packet, -187077857);
            BufferCodec.putFloat(longitude, packet);
            patchLength(packet, blockOffset);

            /* Email [Conditional] */
            if (email != null) {
                    // Counted only when the email is written: two coordinates plus an email gives
                    // 3, without an email 2.
                    count++;
                    blockOffset = reserveLengthField(packet, -172367055);
                    BufferCodec.writeUtf16String(email, packet);
                    patchLength(packet, blockOffset);
            }

            // Writes the final count into the slot reserved before the first block.
            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
