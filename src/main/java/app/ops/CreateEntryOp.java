/*
 * Transaction that gives a group a PasswordCategory element and puts its key into the group's
 * access list, unless a type-10 key is already there. It also measures its serialized form.
 * getSizeHint walks a list of fields whose count is a byte. getBodySize reads one length-prefixed
 * body. Each returns the base class figure plus one.
 */
package app.ops;

import app.access.PasswordCategory;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import app.element.GroupElement;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class CreateEntryOp extends AbstractTransaction {


    public CreateEntryOp(GroupElement group) {
        super(group);
    }

    @Override
    protected void perform(
    		TransactionElements elements) throws TransactionSilentAbortException {
        final GroupElement folder = (GroupElement) elements.getOwnElements()[0];
        if (folder.getAccessList().containsType((byte) 10)) {
            // A type-10 key already in the list ends the transaction silently, so running the op
            // again never adds a second category.
            throw new TransactionSilentAbortException(); // Nothing to do 
        }
        final PasswordCategory newCategory = new PasswordCategory(folder);
        folder.getAccessList().addKey(newCategory.getKey());
        // Registering the new category with elements makes it part of this transaction beside the
        // folder.
        elements.addElement(newCategory);
    }

    public short getType() {
        return (short) 0xC1;
    }
    
    /**
     * Builds the op with no group bound.
     */
    public CreateEntryOp() {
    }
    
    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int expect = super.getSizeHint(buffer);
        // c is a signed byte: a stored value above 127 reads as negative, and the loop then runs
        // zero times.
        byte c = buffer.get();
        for (int i = 0; i < c; i++) {
            int size = BufferCodec.readSerialized(buffer);
            int n = buffer.getInt();
            // The position after the length and count marks where the field starts; finishField
            // gets it with the same size and count.
            int offset = buffer.position();
            readField(buffer, size, n, expect);
            finishField(buffer, offset, size, n);
        }
        return expect + 1;
    }    
    
    @Override
    public int getBodySize(ByteBuffer buffer) {
        int sizeHint = super.getBodySize(buffer);
        int totalLen = readBodyLength(buffer);
        readField(buffer, (byte)0, totalLen, sizeHint);
        return sizeHint + 1;
    }
    
}
