package segments;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import data.segments.Segment;

import java.nio.ByteBuffer;

/**
 * The serialized form (type 1104) of a segment: the bytes from start (inclusive) to end
 * (exclusive) of a file. Fields are tagged with the hash of their name, as in the other records.
 */
public class SegmentRecord extends SerialObject {
    private long start;
    private long end;
    private byte[] data;

    /**
     * Leaves the fields empty until getSizeHint fills them in.
     */
    public SegmentRecord() {}

    public SegmentRecord(long start, long end, byte[] data) {
        this.start = start;
        this.end = end;
        this.data = data;
    }

    @Override
    public short getType() {
        return 1104;
    }

    public Segment toSegment() {
        return new Segment(start, end, data);
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int i = super.getSizeHint(buffer);
        int count = buffer.get();
        for (int j = 0; j < count; j++) {
            int tagCode = BufferCodec.readSerialized(buffer);
            int fieldTag = buffer.getInt();
            int tagStart = buffer.position();
            switch (fieldTag) {
                case 109757538: // "start"
                    start = BufferCodec.readLong(buffer);
                    break;
                case 100571: // "end"
                    end = BufferCodec.readLong(buffer);
                    break;
                case 3076010: // "data"
                    data = new byte[buffer.getInt()];
                    buffer.get(data);
                    break;
                default:
                    addBlock(buffer, tagCode, fieldTag, i);
                    break;
            }
            readBlock(buffer, tagStart, tagCode, fieldTag);
        }
        return i + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int bodyStart = super.getBodySize(buffer);
        int pos = reserveByte(buffer);
        byte b = 0;
        int lengthPos = reserveLengthField(buffer, 109757538);
        BufferCodec.putLong(start, buffer);
        patchLength(buffer, lengthPos);
        b++;
        lengthPos = reserveLengthField(buffer, 100571);
        BufferCodec.putLong(end, buffer);
        patchLength(buffer, lengthPos);
        b++;
        if (data != null) {
            lengthPos = reserveLengthField(buffer, 3076010);
            buffer.putInt(data.length);
            buffer.put(data);
            patchLength(buffer, lengthPos);
            b++;
        }
        writeBlocks(buffer, b, pos, bodyStart);
        return bodyStart + 1;
    }
}
