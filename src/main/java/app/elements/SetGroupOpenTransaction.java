/*
 * Sets the open state of a group's key tree to the value of the open field, passing the element's
 * signing key along. It marshals no fields of its own: the marshalling methods only carry the
 * block count byte and hand unknown blocks to addBlock.
 */
package app.elements;

import app.access2.GroupElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

/**
 * Sets whether the group is open.
 */
public class SetGroupOpenTransaction extends AbstractTransaction {
    private boolean open;

    @Override
    protected void perform(TransactionElements elements)
            throws ElementUndecryptableException, NullKeyElementException {
        MetaElement[] objs = elements.getOwnElements();
        GroupElement user = (GroupElement) objs[0];

        // setOpen receives the signing key of the same element whose key tree is changed.
        user.getKeyTree().setOpen(user.getSigningKey(), open);
    }

    @Override
    public short getType() {
        return 179;
    }

    //@formatter:off

    /* ------------- Marshalling ------------- */

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        final int bodySize = super.getSizeHint(buffer);
        byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            int blockSize = BufferCodec.readSerialized(buffer);
            int type = buffer.getInt();
            final int offs = buffer.position();
            switch (type) {
                default:
                    addBlock(buffer, blockSize, type, bodySize);
                    break;
            }
            readBlock(buffer, offs, blockSize, type);
        }
        return bodySize + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        final int bodySize = super.getBodySize(buffer);
        byte counter = 0;
        // The count byte stays 0 because no blocks are written, but it is still reserved so that
        // the layout matches what getSizeHint reads.
        int blocksPosition = reserveByte(buffer);
        writeBlocks(buffer, counter, blocksPosition, bodySize);
        return bodySize + 1;
    }
    // ---------------- end marshall
}//@formatter:on
