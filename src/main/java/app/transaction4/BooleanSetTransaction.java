/*
 * A transaction that passes its boolean value to setFlagSixteenCleared on the first own element,
 * which must be a UserElement. Serialization frames only a field count and inherited blocks.
 */
package app.transaction4;

import app.element.UserElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class BooleanSetTransaction extends AbstractTransaction {

    /**
     * Argument for setFlagSixteenCleared; as a Java boolean field it is false until assigned.
     */
    private boolean value;

    @Override
    protected void perform(TransactionElements txElements) {
        ((UserElement) txElements.getOwnElements()[0]).setFlagSixteenCleared(this.value);
    }

    @Override
    public short getType() {
        return 0xc5;
    }

    public BooleanSetTransaction() {
        super();
    }

    /**
     * Each field read is handed to addBlock, then readBlock gets the position just after that
     * field's header; one extra byte is counted for the count itself.
     */
    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            int fieldType = BufferCodec.readSerialized(buffer);
            int fieldId = buffer.getInt();
            int position = buffer.position();
            this.addBlock(buffer, fieldType, fieldId, size);
            this.readBlock(buffer, position, fieldType, fieldId);
        }
        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        int countPosition = this.reserveByte(buffer);
        byte count = 0;
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

}
