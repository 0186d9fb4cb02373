/*
 * A transaction that makes the group element it targets private, after asserting that the element
 * has a key tree. Access checking is reduced to signing: verifyAccess wraps the session's current
 * signature in a SignedResult, and no write-access types are demanded. Serialization adds only a
 * count byte and whatever blocks the base class keeps, since this class has no fields of its own.
 */
package app.permission;

import app.access2.GroupElement;
import app.protocol.SignedMessage;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class AccessUpdateTransaction extends AbstractTransaction {

    /**
     * The first own element must be a GroupElement; any other type there throws ClassCastException
     * on the cast.
     */
    @Override
    protected void perform(TransactionElements txElements) {
        GroupElement deselected = (GroupElement) txElements.getOwnElements()[0];
        // The key-tree check runs only when assertions are enabled.
        assert deselected.hasKeyTree();
        deselected.makePrivate();
    }

    @Override
    protected SignedMessage verifyAccess(MetaElement[] ownElements, MetaElement[] createdElements) {
        return new SignedResult(ServiceLocator.getSessionContext().getSignature());
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] changedElements) {
        return new EWriteAccessType[]{};
    }

    @Override
    public short getType() {
        return 0xD3;
    }

    public AccessUpdateTransaction() {
        super();
    }

    /**
     * Reads the field count byte, then each field's serialized type and int id, hands the field to
     * addBlock and lets readBlock settle the buffer from the position just after that header; one
     * byte is added for the count.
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
