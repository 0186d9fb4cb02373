package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class FlaggedNamedMessage extends FlaggedMessage {

    private int code;
    private String name;
    private boolean primary;
    private boolean secondary;

    /**
     * name may be null; getBodySize then writes three entries instead of four.
     */
    public FlaggedNamedMessage(int code, String name, boolean primary, boolean secondary) {
        super(true);
        this.code = code;
        this.name = name;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public short getType() {
        return 0xB82;
    }

    public FlaggedNamedMessage() {
    }

    @Override
    public int getSizeHint(ByteBuffer b) {
        int startPos = super.getSizeHint(b);
        byte childCount = b.get();
        for (int i = 0; i < childCount; i++) {
            int diff = BufferCodec.readSerialized(b);
            int fieldCode = b.getInt();
            int messagePos = b.position();
            // If a code repeats within one message, the later value overwrites the earlier one.
            switch (fieldCode) {
                case -1454758812: {
                    primary = BufferCodec.readBoolean(b);
                    break;
                }
                case -427815476: {
                    secondary = BufferCodec.readBoolean(b);
                    break;
                }
                case -1443801150: {
                    code = BufferCodec.readIntValue(b);
                    break;
                }
                case -1147692044: {
                    name = BufferCodec.readUtf16String(b);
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
        // The count is not known until the optional name is decided, so only a slot is reserved
        // here, and writeBlocks later receives lenPos along with the final count.
        int lenPos = reserveByte(b);
        int opos;
        if (name != null) {
            opos = reserveLengthField(b, -1147692044);
            BufferCodec.writeUtf16String(name, b);
            patchLength(b, opos);
            childCount++;
        }
        opos = reserveLengthField(b, -1443801150);
        BufferCodec.putInt(code, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, -427815476);
        BufferCodec.putBoolean(secondary, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, -1454758812);
        BufferCodec.putBoolean(primary, b);
        patchLength(b, opos);
        childCount++;;
        writeBlocks(b, childCount, lenPos, startPos);
        return startPos + 1;
    }

}
