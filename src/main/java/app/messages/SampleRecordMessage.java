package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class SampleRecordMessage extends FlaggedMessage {

    private long timestamp;
    private String label;
    private int flags;
    private float ratio;

    @Override
    public short getType() {
        return 0xB73;
    }

    @Override
    public int getSizeHint(ByteBuffer b) {
        int startPos = super.getSizeHint(b);
        byte childCount = b.get();
        for (int i = 0; i < childCount; i++) {
            int diff = BufferCodec.readSerialized(b);
            int fieldCode = b.getInt();
            int messagePos = b.position();
            // Each case reads with the codec method that matches what getBodySize writes for that
            // code. For example, 116513 is read with readFloat and written with putFloat, so these
            // pairs must be kept in step.
            switch (fieldCode) {
                case 55126294: {
                    timestamp = BufferCodec.readLong(b);
                    break;
                }
                case -257032828: {
                    label = BufferCodec.readUtf16String(b);
                    break;
                }
                case -921824963: {
                    flags = BufferCodec.readIntValue(b);
                    break;
                }
                case 116513: {
                    ratio = BufferCodec.readFloat(b);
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
        opos = reserveLengthField(b, -921824963);
        BufferCodec.putInt(flags, b);
        patchLength(b, opos);
        childCount++;
        // A null label writes no entry, so the count becomes three rather than four.
        if (label != null) {
            opos = reserveLengthField(b, -257032828);
            BufferCodec.writeUtf16String(label, b);
            patchLength(b, opos);
            childCount++;
        }
        opos = reserveLengthField(b, 55126294);
        BufferCodec.putLong(timestamp, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 116513);
        BufferCodec.putFloat(ratio, b);
        patchLength(b, opos);
        childCount++;;
        writeBlocks(b, childCount, lenPos, startPos);
        return startPos + 1;
    }

}
