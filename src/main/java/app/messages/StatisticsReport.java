/*
 * Holds four int and six long values in a FlaggedMessage that has no constructor of its own, so
 * every field starts at zero. getBodySize writes every field as a tagged, length-prefixed block
 * behind a count byte, and getSizeHint reads them back by tag. A buffer that omits a tag leaves
 * that field at its current value.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class StatisticsReport extends FlaggedMessage {
    private int sessionCount;
    private int errorCount;
    private int retryLimit;
    private int timeoutMs;
    private long endTime;
    private long createdAt;
    private long startTime;
    private long lastSeen;
    private long bytesReceived;
    private long bytesSent;

    @Override
    public short getType() {
        return 2948;
    }


    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int c = super.getSizeHint(buffer);
        // count is a signed byte read from the buffer and the loop runs that many times; each pass
        // reads a length, a tag and then an int or long chosen by the tag. Unknown tags are passed
        // to addBlock, and readBlock runs after each block with where its payload began and its
        // length.
        final byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            final int len = BufferCodec.readSerialized(buffer);
            final int field = buffer.getInt();
            final int p = buffer.position();
            switch (field) {
                case 104993457:
                    sessionCount = BufferCodec.readIntValue(buffer);
                    break;
                case -357026715:
                    errorCount = BufferCodec.readIntValue(buffer);
                    break;
                case -1370854728:
                    createdAt = BufferCodec.readLong(buffer);
                    break;
                case 881603830:
                    retryLimit = BufferCodec.readIntValue(buffer);
                    break;
                case -723010825:
                    timeoutMs = BufferCodec.readIntValue(buffer);
                    break;
                case 1100308895:
                    endTime = BufferCodec.readLong(buffer);
                    break;
                case -744424058:
                    startTime = BufferCodec.readLong(buffer);
                    break;
                case 509756081:
                    lastSeen = BufferCodec.readLong(buffer);
                    break;
                case -525606628:
                    bytesReceived = BufferCodec.readLong(buffer);
                    break;
                case 925105645:
                    bytesSent = BufferCodec.readLong(buffer);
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
        // Every field is written with no condition, so cnt reaches 10, well within the byte used
        // for the count; the writing order differs from the switch above, which matches by tag and
        // so accepts any order.
        int pos = reserveByte(buffer);
        cnt++;
        final int end = reserveLengthField(buffer, 1100308895);
        BufferCodec.putLong(endTime, buffer);
        patchLength(buffer, end);
        cnt++;
        final int created = reserveLengthField(buffer, -1370854728);
        BufferCodec.putLong(createdAt, buffer);
        patchLength(buffer, created);
        cnt++;
        final int sessions = reserveLengthField(buffer, 104993457);
        BufferCodec.putInt(sessionCount, buffer);
        patchLength(buffer, sessions);
        cnt++;
        final int errors = reserveLengthField(buffer, -357026715);
        BufferCodec.putInt(errorCount, buffer);
        patchLength(buffer, errors);
        cnt++;
        final int retries = reserveLengthField(buffer, 881603830);
        BufferCodec.putInt(retryLimit, buffer);
        patchLength(buffer, retries);
        cnt++;
        final int received = reserveLengthField(buffer, -525606628);
        BufferCodec.putLong(bytesReceived, buffer);
        patchLength(buffer, received);
        cnt++;
        final int sent = reserveLengthField(buffer, 925105645);
        BufferCodec.putLong(bytesSent, buffer);
        patchLength(buffer, sent);
        cnt++;
        final int timeout = reserveLengthField(buffer, -723010825);
        BufferCodec.putInt(timeoutMs, buffer);
        patchLength(buffer, timeout);
        cnt++;
        final int started = reserveLengthField(buffer, -744424058);
        BufferCodec.putLong(startTime, buffer);
        patchLength(buffer, started);
        cnt++;
        final int seen = reserveLengthField(buffer, 509756081);
        BufferCodec.putLong(lastSeen, buffer);
        patchLength(buffer, seen);
        // write block list
        writeBlocks(buffer, cnt, pos, c);
        return c + 1;
    }

}
