/*
 * Sets the flagged marker on a single group element, and carries no fields of its own in its
 * serialized body.
 */
package app.elements;

import app.element.GroupElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class LockTransaction extends AbstractTransaction {
    public LockTransaction() {
    }

    public LockTransaction(GroupElement group) {
        super(group);
    }

    @Override
    protected void perform(TransactionElements data) {
        GroupElement group = (GroupElement) data.getOwnElements()[0];
        // The first own element must be an app.element GroupElement, as passed to the keyed
        // constructor.
        group.setFlagged();
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        byte fields = 0;
        int back = reserveFieldCount(buffer);
        // Zero fields are written, so only the base class's body and the count are stored.
        writeFieldCount(buffer, fields, back, size);
        return size + 1;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte fields = buffer.get();
        for (int i = 0; i < fields; i++) {
            int type = BufferCodec.readSerialized(buffer);
            int id = buffer.getInt();
            int back = buffer.position();
            // Any field found goes to readUnknownField, since this class defines no ids.
            readUnknownField(buffer, type, id, size);
            skipToFieldEnd(buffer, back, type, id);
        }
        return size + 1;
    }

    @Override
    public short getType() {
        return 188;
    }
}
