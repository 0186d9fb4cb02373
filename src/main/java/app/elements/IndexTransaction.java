/*
 * Turns indexing of a group element on or off and keeps a message describing the result for the
 * cache hook. perform updates the element's clearance and then stores one of two messages. When
 * indexing is on, it is a NamedElementKey that names the element by its parent's name. When
 * indexing is off, it is a KeyCollector gathered from the element's sharing. getCacheHook returns
 * that message, and it is the only field marshalled.
 */
package app.elements;

import app.access2.GroupElement;
import app.messages2.BaseMessage;
import app.transaction3.TransactionElements;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import files.KeyCollector;
import files.NamedElementKey;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

/**
 * Switches indexing of the group on or off and keeps the resulting cache message.
 */
public class IndexTransaction extends AbstractTransaction {
    private boolean index;
    private BaseMessage indexState;

    public IndexTransaction() {
    }

    public IndexTransaction(GroupElement group, boolean index) {
        super(group);
        this.index = index;
    }

    @Override
    protected void perform(TransactionElements elements) {
        MetaElement[] objs = elements.getOwnElements();
        GroupElement user = (GroupElement) objs[0];
        user.updateClearance(index);
        if (index) {
            indexState = new NamedElementKey(user.getKey(), user.getParentRef().getName());
        } else {
            // With indexing off, the keys found in the element's sharing are collected, with the
            // collector's flag set to true.
            final KeyCollector message = new KeyCollector(true);
            message.collect(user.getSharing());
            this.indexState = message;
        }
    }

    @Override
    protected BaseMessage getCacheHook() {
        // Null until perform has run or a message block has been read.
        return indexState;
    }

    @Override
    public short getType() {
        return 181;
    }

    //@formatter:off
    /* ------------- Marshalling ------------- */

    private static final int CACHE95MESSAGE_KEY = -1420601579;

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        final int bodySize = super.getSizeHint(buffer);
        byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            int blockSize = BufferCodec.readSerialized(buffer);
            int type = buffer.getInt();
            final int offs = buffer.position();
            switch (type) {
                // The stored message is restored through the shared serialization manager as a
                // BaseMessage.
                case CACHE95MESSAGE_KEY:
                    indexState = (BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer
                    );
                    break;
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
        int blocksPosition = reserveByte(buffer);
        int pos;
        // The message block is written only when a message exists, so the count byte is 0 or 1.
        if (indexState != null) {
            counter++;
            pos = reserveLengthField(buffer, CACHE95MESSAGE_KEY);
            indexState.toBytes(buffer);
            patchLength(buffer, pos);
        }

        writeBlocks(buffer, counter, blocksPosition, bodySize);
        return bodySize + 1;
    }
    // ---------------- end marshall
}//@formatter:on
