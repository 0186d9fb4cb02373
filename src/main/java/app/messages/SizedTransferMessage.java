package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class SizedTransferMessage extends FlaggedMessage {

    private long start;
    private long end;
    private int mode;
    private long size;
    private boolean compressed;

    /**
     * mode arrives as a byte and is widened to int, so a byte of -1 stays -1 and is later written
     * with putInt.
     */
    public SizedTransferMessage(long start, long end, byte mode, long size, boolean compressed) {
        super(true);
        this.start = start;
        this.end = end;
        this.mode = mode;
        this.size = size;
        this.compressed = compressed;
    }

    @Override
    public short getType() {
        return 0xB5C;
    }

    public SizedTransferMessage() {
    }

    @Override
    public int getSizeHint(ByteBuffer b) {
        int startPos = super.getSizeHint(b);
        byte childCount = b.get();
        for (int i = 0; i < childCount; i++) {
            int diff = BufferCodec.readSerialized(b);
            int fieldCode = b.getInt();
            int messagePos = b.position();
            // Fields absent from the buffer keep their current values, which are zero or false on
            // an instance built by the empty constructor.
            switch (fieldCode) {
                case -504964392: {
                    compressed = BufferCodec.readBoolean(b);
                    break;
                }
                case 3599307: {
                    start = BufferCodec.readLong(b);
                    break;
                }
                case 3530753: {
                    size = BufferCodec.readLong(b);
                    break;
                }
                case 1177533677: {
                    mode = BufferCodec.readIntValue(b);
                    break;
                }
                case 1752038495: {
                    end = BufferCodec.readLong(b);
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
        // Entries are written in a different order from the switch in getSizeHint. This works
        // because decoding matches each entry by its code, not its position.
        opos = reserveLengthField(b, -504964392);
        BufferCodec.putBoolean(compressed, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 1752038495);
        BufferCodec.putLong(end, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 1177533677);
        BufferCodec.putInt(mode, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 3530753);
        BufferCodec.putLong(size, b);
        patchLength(b, opos);
        childCount++;
        opos = reserveLengthField(b, 3599307);
        BufferCodec.putLong(start, b);
        patchLength(b, opos);
        childCount++;;
        writeBlocks(b, childCount, lenPos, startPos);
        return startPos + 1;
    }

}
