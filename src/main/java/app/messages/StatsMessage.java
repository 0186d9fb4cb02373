package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class StatsMessage extends FlaggedMessage {

    private long createdAt;
    private String owner;
    private long offset;
    private long length;
    private long total;

    @Override
    public short getType() {
        return 0xB7E;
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
                case -855019709: {
                    createdAt = BufferCodec.readLong(b);
                    break;
                }
                case 1040961294: {
                    owner = BufferCodec.readUtf16String(b);
                    break;
                }
                case -732012665: {
                    length = BufferCodec.readLong(b);
                    break;
                }
                case -577281999: {
                    offset = BufferCodec.readLong(b);
                    break;
                }
                case -2134611775: {
                    total = BufferCodec.readLong(b);
                    break;
                }
                // Codes not in this switch go to addBlock with diff and startPos instead of being
                // dropped.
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
        // lenPos marks the count slot reserved before any entry is written. The count that goes
        // there is four or five, depending on whether owner is null.
        int lenPos = reserveByte(b);
        int opos;
        opos = reserveLengthField(b, -855019709);
        BufferCodec.putLong(createdAt, b);
        patchLength(b, opos);
        childCount++;
        // A null owner is skipped and not counted.
        if (owner != null) {
            opos = reserveLengthField(b, 1040961294);
            BufferCodec.writeUtf16String(owner, b);
            patchLength(b, opos);
            childCount++;
        }
        opos = reserveLengthField(b, -732012665);
        BufferCodec.putLong(length, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, -577281999);
        BufferCodec.putLong(offset, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, -2134611775);
        BufferCodec.putLong(total, b);
        patchLength(b, opos);
        childCount++;;
        writeBlocks(b, childCount, lenPos, startPos);
        // Both methods return the superclass result plus one.
        return startPos + 1;
    }

}
