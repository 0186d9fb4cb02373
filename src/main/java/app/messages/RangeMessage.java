/*
 * Carries a start and an end offset as longs in a FlaggedMessage, written and read as tagged,
 * length-prefixed blocks behind a count byte.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class RangeMessage extends FlaggedMessage {
    private long startOffset;
    private long endOffset;

    /**
     * Passes true to the superclass and stores both offsets as given; nothing here requires start
     * to be at or before end.
     */
    public RangeMessage(long start, long end) {
        super(true);

        this.startOffset = start;
        this.endOffset = end;
    }

    @Override
    public short getType() {
        return 2919;
    }

    public RangeMessage() {
    }

    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int c = super.getSizeHint(buffer);
        // Each block's tag picks which offset receives the long; unknown tags go to addBlock, and
        // readBlock runs after every block with its payload start and length.
        final byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            final int len = BufferCodec.readSerialized(buffer);
            final int field = buffer.getInt();
            final int p = buffer.position();
            switch (field) {
                case -600094381:
                    startOffset = BufferCodec.readLong(buffer);
                    break;
                case -600094380:
                    endOffset = BufferCodec.readLong(buffer);
                    break;
                default:
                    addBlock(buffer, len, field, c);
            }
            readBlock(buffer, p, len, field);
        }
        return c + 1;
    }

    @Override
    public int getBodySize(final ByteBuffer buffer) {
        int c = super.getBodySize(buffer);
        // count byte
        byte cnt = 0;
        int pos = reserveByte(buffer);
        // Both offsets are primitives and always written, so cnt ends at 2.
        cnt++;
        final int start = reserveLengthField(buffer, -600094381);
        BufferCodec.putLong(startOffset, buffer);
        patchLength(buffer, start);
        cnt++;
        final int end = reserveLengthField(buffer, -600094380);
        BufferCodec.putLong(endOffset, buffer);
        patchLength(buffer, end);
        // write block list
        writeBlocks(buffer, cnt, pos, c);
        return c + 1;
    }

}
