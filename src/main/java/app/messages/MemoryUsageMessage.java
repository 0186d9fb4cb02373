package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class MemoryUsageMessage extends FlaggedMessage {

    private int usedMb;
    private int freeMb;
    private float load;
    private int code;
    private String name;

    public MemoryUsageMessage(long used, long free, double load, int code, String name) {
        super(true);
        // Dividing twice by 1024 turns bytes into megabytes, truncating at each step: 5,000,000
        // bytes gives 4882, then 4.
        this.usedMb = (int) (used / 1024 / 1024);
        this.freeMb = (int) (free / 1024 / 1024);
        // The double load is narrowed to float, the width that putFloat writes and readFloat reads
        // back.
        this.load = (float) load;
        this.code = code;
        this.name = name;
    }

    @Override
    public short getType() {
        return 0xB70;
    }

    public MemoryUsageMessage() {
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
                case 1615358283: {
                    usedMb = BufferCodec.readIntValue(b);
                    break;
                }
                case 49835185: {
                    load = BufferCodec.readFloat(b);
                    break;
                }
                case 442990031: {
                    freeMb = BufferCodec.readIntValue(b);
                    break;
                }
                // The codes for code and name here are the same ones FlaggedNamedMessage uses for
                // its code and name fields.
                case -1443801150: {
                    code = BufferCodec.readIntValue(b);
                    break;
                }
                case -1147692044: {
                    name = BufferCodec.readUtf16String(b);
                    break;
                }
                // Any code not listed falls to addBlock; the missing break is harmless because
                // this is the last case.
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
        // With a null name only four entries are written and counted.
        if (name != null) {
            opos = reserveLengthField(b, -1147692044);
            BufferCodec.writeUtf16String(name, b);
            patchLength(b, opos);
            childCount++;
        }
        opos = reserveLengthField(b, 49835185);
        BufferCodec.putFloat(load, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, -1443801150);
        BufferCodec.putInt(code, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 442990031);
        BufferCodec.putInt(freeMb, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 1615358283);
        BufferCodec.putInt(usedMb, b);
        patchLength(b, opos);
        childCount++;;
        writeBlocks(b, childCount, lenPos, startPos);
        return startPos + 1;
    }

}
