/*
 * A message carrying a boolean flag, an int counter and a link to an element, converted to and
 * from the tagged field format. The element constructor turns the element into a sharing link and
 * sets the counter to -1. The no-argument constructor leaves the fields empty for reading.
 * getBodySize always writes the flag and the counter and adds the link only when present, and
 * getSizeHint restores whichever tagged fields arrive.
 */
package files;

import app.element.Element;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import app.messages2.BaseMessage;

public class CountedFlagMessage extends BaseMessage {
    private boolean flag;
    private int number;
    private ElementLink key;

    public CountedFlagMessage(Element key, boolean flag) {
        this.flag = flag;
        // -1 is the value written when nothing else has set number.
        this.number = -1;
        this.key = key.createSharing();
    }

    @Override
    public short getType() {
        return 1411;
    }

    /**
     * Used before getSizeHint fills the fields; key stays null if the data carries no link.
     */
    public CountedFlagMessage() {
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
                case 1383293109:
                    this.flag = BufferCodec.readBoolean(inBuffer);
                    break;
                case -1034364087:
                    this.number = BufferCodec.readIntValue(inBuffer);
                    break;
                case -244922428:
                    this.key = ElementLink.read(inBuffer);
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
        int position = reserveByte(inBuffer);
        // count ends at 2 without a key and at 3 with one.
        byte count = 0;
        int lenPos = reserveLengthField(inBuffer, 1383293109);
        count++;
        BufferCodec.putBoolean(this.flag, inBuffer);
        patchLength(inBuffer, lenPos);
        lenPos = reserveLengthField(inBuffer, -1034364087);
        count++;
        BufferCodec.putInt(this.number, inBuffer);
        patchLength(inBuffer, lenPos);
        // A null key leaves its tag out, so reading such data leaves key null.
        if (key != null) {
            lenPos = reserveLengthField(inBuffer, -244922428);
            count++;
            key.toBytes(inBuffer);
            patchLength(inBuffer, lenPos);
        }
        writeBlocks(inBuffer, count, position, size);
        return size + 1;
    }

}
