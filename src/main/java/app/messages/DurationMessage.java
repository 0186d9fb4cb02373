/*
 * Decodes and encodes a single long, duration, as one coded entry placed after whatever
 * FlaggedMessage reads or writes first. getSizeHint reads an entry count byte and walks the
 * entries. getBodySize reserves the count slot, writes the one entry and hands the count to
 * writeBlocks.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class DurationMessage extends FlaggedMessage {

    private long duration;

    @Override
    public short getType() {
        return 0xB7C;
    }

    @Override
    public int getSizeHint(ByteBuffer b) {
        int startPos = super.getSizeHint(b);
        byte childCount = b.get();
        for (int i = 0; i < childCount; i++) {
            int diff = BufferCodec.readSerialized(b);
            int fieldCode = b.getInt();
            int messagePos = b.position();
            switch (fieldCode) {
                // This is the only code matched here; any other code goes to addBlock.
                case 97434231: {
                    duration = BufferCodec.readLong(b);
                    break;
                }
                default: {
                    addBlock(b, diff, fieldCode, startPos);
                }
            }
            readBlock(b, messagePos, diff, fieldCode);
        }
        return startPos + 1;
    }

    @Override
    public int getBodySize(ByteBuffer b) {
        int startPos = super.getBodySize(b);
        byte childCount = 0;
        int lenPos = reserveByte(b);
        int opos;
        // The length field is reserved before the value is written, so patchLength can fill it in
        // afterwards.
        opos = reserveLengthField(b, 97434231);
        BufferCodec.putLong(duration, b);
        patchLength(b, opos);
        childCount++;;
        writeBlocks(b, childCount, lenPos, startPos);
        return startPos + 1;
    }

}
