/*
 * A message carrying a list of label values and, for folder parents only, a sharing link to the
 * parent, in the tagged field format. Writing emits the parent link and the entry list, each only
 * when non-null. Reading restores them by tag and checks the entry count against the bytes left
 * before allocating.
 */
package files;

import app.element.Element;
import app.element.FolderElement2;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.LabelValue;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import app.messages2.BaseMessage;

public class NodeListMessage extends BaseMessage {
    private ElementLink parentKey;
    private LabelValue[] entries;


    public NodeListMessage(Element parent, LabelValue[] entries) {
        // With assertions enabled, the parent must be publishable for its own public state.
        assert (parent.canPublish(parent.isPublic()));
        // The array reference is stored as given, so later changes by the caller show up in the
        // message.
        this.entries = entries;
        // Other element types leave parentKey null, so no parent field is written for them.
        if (parent instanceof FolderElement2) {
            parentKey = parent.createSharing();
        }
    }

    @Override
    public short getType() {
        return 1409;
    }

    public NodeListMessage() {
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
                case 3552281:
                    final int e = BufferCodec.readCompactInt(inBuffer);
                    // A count below zero or above the remaining bytes is rejected before
                    // allocation, so a corrupt count cannot force a huge array; for example, a
                    // count of 500 with 40 bytes left throws.
                    if (e < 0 || e > inBuffer.remaining()) {
                        throw new BufferUnderflowException();
                    }
                    entries = new LabelValue[e];
                    for (int j = 0; j < e; j++) {
                        LabelValue link = LabelValue.read(inBuffer);
                        entries[j] = link;
                    }
                    break;
                case -1388078892:
                    parentKey = ElementLink.read(inBuffer);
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
        // Both fields are optional, so count ends between 0 and 2.
        int position = reserveByte(inBuffer);
        if (parentKey != null) {
            count++;
            int lenPos = reserveLengthField(inBuffer, -1388078892);
            parentKey.toBytes(inBuffer);
            patchLength(inBuffer, lenPos);
        }
        if (entries != null) {
            count++;
            int lenPos = reserveLengthField(inBuffer, 3552281);
            // The count goes first so the reader can size the array, and each entry then writes
            // itself.
            BufferCodec.putVarInt(entries.length, inBuffer);
            for (LabelValue link : entries) {
                link.toBytes(inBuffer);
            }
            patchLength(inBuffer, lenPos);
        }
        writeBlocks(inBuffer, count, position, size);
        return size + 1;
    }
}
