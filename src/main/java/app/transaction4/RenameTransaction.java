/*
 * A transaction that renames one child link of a container element and refuses a name already used
 * by another child. perform takes the container's child name list, drops the item's current name
 * so keeping the same name is not a clash, and only then checks for the new name before calling
 * renameLink. A MissingElementTargetFinder on parentKey, limited to typeGroupD, joins the
 * inherited finders.
 */
package app.transaction4;

import app.element.ContainerElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RenameTransaction extends AbstractTransaction {

    private ElementKey parentKey;

    private OwnedPayloadRecord item;

    private FileName newName;

    public RenameTransaction() {
    }

    @Override
    protected void addTargetFinders(ArrayList list) {
        super.addTargetFinders(list);
        list.add(new MissingElementTargetFinder(this.parentKey, false, ElementTypeGroups.typeGroupD));
    }

    @Override
    protected void perform(TransactionElements elements) throws TransactionExecutionException {
        ContainerElement containerElement = (ContainerElement) elements.getOwnElements()[0];
        ArrayList list = containerElement.listChildInfo();
        // Example: with children {a, b}, renaming a to a leaves {b} and succeeds; renaming a to b
        // finds b and throws.
        list.remove(this.item.getPayload());
        if (list.contains(this.newName)) {
            throw new TransactionExecutionException(
                    new StringBuilder("Renaming failed: another item names '").append(this.newName)
                            .append("' already exists.").toString());
        }
        containerElement.renameLink(this.item, this.newName);
    }

    @Override
    public short getType() {
        return 0x95;
    }

    /**
     * Reads the count byte and passes every field to addBlock and readBlock; one byte is added for
     * the count.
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
