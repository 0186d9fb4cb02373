package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class TitledMessage extends FlaggedMessage {

    private String title;
    private String subtitle;

    @Override
    public short getType() {
        return 0xB72;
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
                // The title code is the same one ExtendedRecordMessage uses for its title.
                case 110371416: {
                    title = BufferCodec.readUtf16String(b);
                    break;
                }
                case 109757599: {
                    subtitle = BufferCodec.readUtf16String(b);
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
        // With both strings null, no entries are written and writeBlocks gets a count of zero, but
        // the count byte is still reserved.
        if (subtitle != null) {
            opos = reserveLengthField(b, 109757599);
            BufferCodec.writeUtf16String(subtitle, b);
            patchLength(b, opos);
            childCount++;
        }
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
