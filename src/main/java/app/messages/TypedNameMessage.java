package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class TypedNameMessage extends FlaggedMessage {

    private String name;
    /**
     * This field is separate from getType, which always returns the fixed message type code.
     */
    private int type;
    private boolean enabled;

    @Override
    public short getType() {
        return 0xB7B;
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
                case -1147692044: {
                    name = BufferCodec.readUtf16String(b);
                    break;
                }
                case 3575610: {
                    type = BufferCodec.readIntValue(b);
                    break;
                }
                case 3739: {
                    enabled = BufferCodec.readBoolean(b);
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
        // With a null name only two entries are written, since type and enabled are always
        // written.
        if (name != null) {
            opos = reserveLengthField(b, -1147692044);
            BufferCodec.writeUtf16String(name, b);
            patchLength(b, opos);
            childCount++;
        }
        opos = reserveLengthField(b, 3575610);
        BufferCodec.putInt(type, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 3739);
        BufferCodec.putBoolean(enabled, b);
        patchLength(b, opos);
        childCount++;;
        writeBlocks(b, childCount, lenPos, startPos);
        return startPos + 1;
    }

}
