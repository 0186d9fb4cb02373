/*
 * A message listing file keys together with a flag byte and a read-only marker, in the tagged
 * field format. The flag constructor keeps only two bits of the given byte and starts an empty
 * list that addFile fills with each element's key. Writing puts the list first when present, then
 * the flags and the read-only value. Reading rebuilds the list from a count followed by that many
 * keys.
 */
package files;

import app.element.Element;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import app.messages2.BaseMessage;

public class FileListMessage extends BaseMessage {
    private boolean readOnly;
    private byte flags;
    /**
     * Raw list whose items are cast to ElementKey when written; it is null after the no-argument
     * constructor, and in that case the list field is omitted.
     */
    private ArrayList files;

    public FileListMessage(byte flags) {
        // Masking with 0x18 keeps bits 3 and 4 only, so 0x1F becomes 0x18 and 0x07 becomes 0.
        this.flags = (byte) (flags & 0x18);
        files = new ArrayList();
    }

    public void addFile(Element file) {
        files.add(file.getKey());
    }

    @Override
    public short getType() {
        return 1412;
    }

    public FileListMessage() {
    }

    @Override
    public int getSizeHint(final ByteBuffer inBuffer) {
        int size = super.getSizeHint(inBuffer);
        int count = inBuffer.get();
        for (int i = 0; i < count; i++) {
            final int fieldSize = BufferCodec.readSerialized(inBuffer);
            final int tag = inBuffer.getInt();
            final int position = inBuffer.position();
            switch (tag) {
                case -1297282981:
                    readOnly = BufferCodec.readBoolean(inBuffer);
                    break;
                case 97513095:
                    flags = BufferCodec.readByte(inBuffer);
                    break;
                case 97434231:
                    final int fileCount = BufferCodec.readCompactInt(inBuffer);
                    // A fresh list replaces any earlier one and keeps the keys in the order read,
                    // duplicates included.
                    files = new ArrayList();
                    for (int j = 0; j < fileCount; j++) {
                        files.add(ElementKey.createFromData(inBuffer));
                    }
                    break;
                default:
                    addBlock(inBuffer, fieldSize, tag, size);
            }
            readBlock(inBuffer, position, fieldSize, tag);
        }
        return size+1;
    }


    @Override
    public int getBodySize(final ByteBuffer inBuffer) {
        int size = super.getBodySize(inBuffer);
        byte count = 0;
        int position = reserveByte(inBuffer);
        if (files != null) {
            count++;
            int lenPos = reserveLengthField(inBuffer, 97434231);
            int length;
            BufferCodec.putVarInt(length = files.size(), inBuffer);
            // length counts down once per key, so the assert can confirm the list yielded exactly
            // its size.
            for (Iterator i = files.iterator(); i.hasNext(); length--) {
                ElementKey e = (ElementKey) i.next();
                e.toBytes(inBuffer);
            }
            assert (length == 0);
            patchLength(inBuffer, lenPos);
        }
        // Flags and readOnly are always written, so count is 2 without a list and 3 with one.
        int lenPos = reserveLengthField(inBuffer, 97513095);
        count++;
        BufferCodec.putByte(flags, inBuffer);
        patchLength(inBuffer, lenPos);
        lenPos = reserveLengthField(inBuffer, -1297282981);
        count++;
        BufferCodec.putBoolean(readOnly, inBuffer);
        patchLength(inBuffer, lenPos);
        writeBlocks(inBuffer, count, position, size);
        return size + 1;
    }
}
