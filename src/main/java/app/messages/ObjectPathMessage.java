/*
 * Pairs a long object id with a path string in a FlaggedMessage, serialized as a count byte
 * followed by tagged, length-prefixed blocks.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ObjectPathMessage extends FlaggedMessage {
    private long objectId;
    private String path;

    /**
     * No superclass argument is passed here, so the FlaggedMessage no-argument constructor runs,
     * as it does for the empty constructor below.
     */
    public ObjectPathMessage(long id, String path) {

        this.objectId = id;
        this.path = path;
    }

    @Override
    public short getType() {
        return 2937;
    }

    public ObjectPathMessage() {
    }

    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int c = super.getSizeHint(buffer);
        // Reads as many tagged blocks as the count byte gives, storing the path and id by tag;
        // unknown tags go to addBlock and readBlock runs after every block.
        final byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            final int len = BufferCodec.readSerialized(buffer);
            final int field = buffer.getInt();
            final int p = buffer.position();
            switch (field) {
                case -1613589672:
                    path = BufferCodec.readUtf16String(buffer);
                    break;
                case 1330420718:
                    objectId = BufferCodec.readLong(buffer);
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
        // A null path is left out, so cnt is 1 or 2; objectId is written in every case.
        if (path != null) {
            cnt++;
            final int path = reserveLengthField(buffer, -1613589672);
            BufferCodec.writeUtf16String(this.path, buffer);
            patchLength(buffer, path);
        }
        cnt++;
        final int objectId = reserveLengthField(buffer, 1330420718);
        BufferCodec.putLong(this.objectId, buffer);
        patchLength(buffer, objectId);
        // write block list
        writeBlocks(buffer, cnt, pos, c);
        return c + 1;
    }

}
