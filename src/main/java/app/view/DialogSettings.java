/*
 * Holds a dialog-display flag and an optional set of hidden element keys, and converts both to and
 * from a tagged binary form. getBodySize writes after the superclass body. It reserves a count
 * byte, then writes each field as a tag with a length slot that is patched once the value is
 * written. getSizeHint reads that layout back by dispatching on each tag, so fields may arrive in
 * any order and absent ones keep their defaults.
 */
package app.view;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;

public class DialogSettings extends com.lanladex.common.compiler.serialization.SerialObject {
    private boolean showDialogs = true;
    /**
     * Raw set of ElementKey values that stays null until it is read from data; while it is null,
     * the writer leaves this field out entirely.
     */
    private HashSet hiddenKeys;

    public DialogSettings() {
    }

    public boolean isShowDialogs() {
        return showDialogs;
    }

    @Override
    public short getType() {
        return 2503;
    }

    @Override
    public int getBodySize(final ByteBuffer inBuffer) {
        int size = super.getBodySize(inBuffer);
        byte count = 0;
        // The reserved byte later receives the field count through writeBlocks; count ends at 1
        // without hidden keys and 2 with them.
        int position = reserveByte(inBuffer);
        int p1;

        p1 = reserveLengthField(inBuffer, 1300975193);
        count++;
        BufferCodec.putBoolean(this.showDialogs, inBuffer);
        patchLength(inBuffer, p1);
        if (hiddenKeys != null) {
            p1 = reserveLengthField(inBuffer, 2135539155);
            count++;
            int length;
            BufferCodec.putVarInt(length = hiddenKeys.size(), inBuffer);
            // length starts at the set size and drops once per element, so the assert below
            // confirms the iterator yielded exactly size keys.
            for (Iterator i = hiddenKeys.iterator(); i.hasNext(); length--) {
                ElementKey e = (ElementKey) i.next();
                e.toBytes(inBuffer);
            }
            assert (length == 0);
            patchLength(inBuffer, p1);
        }
        writeBlocks(inBuffer, count, position, size);
        return size + 1;
    }


    @Override
    public int getSizeHint(final ByteBuffer inBuffer) {
        int size = super.getSizeHint(inBuffer);
        // The field count is a single signed byte; this class writes at most two fields, well
        // inside that range.
        int count = inBuffer.get();
        for (int i = 0; i < count; i++) {
            final int fieldSize = BufferCodec.readSerialized(inBuffer);
            final int tag = inBuffer.getInt();
            final int position = inBuffer.position();
            switch (tag) {
                case 1300975193:
                    showDialogs = BufferCodec.readBoolean(inBuffer);
                    break;
                case 2135539155:
                    final int e = BufferCodec.readCompactInt(inBuffer);
                    // A fresh set replaces any earlier one, and keys that compare equal collapse
                    // into one entry.
                    hiddenKeys = new HashSet();
                    for (int j = 0; j < e; j++) {
                        ElementKey easy = ElementKey.createFromData(inBuffer);
                        hiddenKeys.add(easy);
                    }
                    break;
                default:
                    // Tags this class does not know go to addBlock instead of failing the read.
                    addBlock(inBuffer, fieldSize, tag, size);
            }
            // Runs after every field, known or not, with the field's start position and declared
            // size.
            readBlock(inBuffer, position, fieldSize, tag);
        }
       return size+1;
    }

}
