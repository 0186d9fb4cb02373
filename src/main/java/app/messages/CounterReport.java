/*
 * Carries four int counters and a long timestamp as a FlaggedMessage, serialized as a count byte
 * followed by tagged, length-prefixed blocks. getBodySize writes every field and getSizeHint reads
 * them back by tag, so the order of blocks on the wire does not matter to the reader.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class CounterReport extends FlaggedMessage {
    private int total;
    private int skipped;
    private int failures;
    private int successes;
    private long timestamp;

    @Override
    public short getType() {
        return 2923;
    }


    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int c = super.getSizeHint(buffer);
        // The loop runs once per block announced by the count byte; each block carries its length,
        // then its field tag, then the value. Tags not listed here are passed to addBlock, and
        // readBlock is called after every block with where its payload began and its declared
        // length.
        final byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            final int len = BufferCodec.readSerialized(buffer);
            final int field = buffer.getInt();
            final int p = buffer.position();
            switch (field) {
                case 1162132993:
                    successes = BufferCodec.readIntValue(buffer);
                    break;
                case -1785238953:
                    failures = BufferCodec.readIntValue(buffer);
                    break;
                case 3536713:
                    skipped = BufferCodec.readIntValue(buffer);
                    break;
                case 112204398:
                    total = BufferCodec.readIntValue(buffer);
                    break;
                case 750045311:
                    timestamp = BufferCodec.readLong(buffer);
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
        // All five fields are primitives and are written without condition, so cnt ends at 5; the
        // write order differs from the switch order above, which is harmless because fields are
        // matched by tag.
        int pos = reserveByte(buffer);
        cnt++;
        final int failed = reserveLengthField(buffer, -1785238953);
        BufferCodec.putInt(failures, buffer);
        patchLength(buffer, failed);
        cnt++;
        final int time = reserveLengthField(buffer, 750045311);
        BufferCodec.putLong(timestamp, buffer);
        patchLength(buffer, time);
        cnt++;
        final int skip = reserveLengthField(buffer, 3536713);
        BufferCodec.putInt(skipped, buffer);
        patchLength(buffer, skip);
        cnt++;
        final int succeeded = reserveLengthField(buffer, 1162132993);
        BufferCodec.putInt(successes, buffer);
        patchLength(buffer, succeeded);
        cnt++;
        final int total = reserveLengthField(buffer, 112204398);
        BufferCodec.putInt(this.total, buffer);
        patchLength(buffer, total);
        // write block list
        writeBlocks(buffer, cnt, pos, c);
        return c + 1;
    }

}
