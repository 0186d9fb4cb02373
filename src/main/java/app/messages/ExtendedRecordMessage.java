package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class ExtendedRecordMessage extends FlaggedMessage {

    private String title;
    private int level;
    private float weight;
    private long sequence;
    private int count;
    private long deadline;

    @Override
    public short getType() {
        return 0xB74;
    }

    @Override
    public int getSizeHint(ByteBuffer b) {
        int startPos = super.getSizeHint(b);
        // The count is a signed byte, so a count above 127 reads as negative and the loop then
        // runs zero times.
        byte childCount = b.get();
        for (int i = 0; i < childCount; i++) {
            int diff = BufferCodec.readSerialized(b);
            int fieldCode = b.getInt();
            // messagePos is taken right after the code, so readBlock gets the same start point
            // whether or not the switch read the value.
            int messagePos = b.position();
            switch (fieldCode) {
                case 110371416: {
                    title = BufferCodec.readUtf16String(b);
                    break;
                }
                case -393257020: {
                    level = BufferCodec.readIntValue(b);
                    break;
                }
                case -1361304271: {
                    weight = BufferCodec.readFloat(b);
                    break;
                }
                case -553618781: {
                    sequence = BufferCodec.readLong(b);
                    break;
                }
                case 1593990123: {
                    count = BufferCodec.readIntValue(b);
                    break;
                }
                case 1004449537: {
                    deadline = BufferCodec.readLong(b);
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
        opos = reserveLengthField(b, -1361304271);
        BufferCodec.putFloat(weight, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, -553618781);
        BufferCodec.putLong(sequence, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 1593990123);
        BufferCodec.putInt(count, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 1004449537);
        BufferCodec.putLong(deadline, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, -393257020);
        BufferCodec.putInt(level, b);
        patchLength(b, opos);
        childCount++;
        // A null title is left out entirely and not counted, so a decoder keeps whatever title it
        // already held.
        if (title != null) {
            opos = reserveLengthField(b, 110371416);
            BufferCodec.writeUtf16String(title, b);
            patchLength(b, opos);
            childCount++;
        }
        writeBlocks(b, childCount, lenPos, startPos);
        return startPos + 1;
    }

}
