/*
 * Transaction that replaces a group's invitation entry and, once published, refreshes the group
 * for the given key. perform calls removeInvitations with the entry's primary key before adding
 * the entry. publishTo runs the inherited publishing before the refresh. Only the key is written
 * to and read from the serialized body.
 */
package app.transaction2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import app.element.GroupElement;
import transaction3.AbstractTransaction;
import app.transaction3.TransactionElements;
import keys.KeyEntry;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class UpdateKeyTransaction extends AbstractTransaction {

    private ElementKey key;
    private KeyEntry entry;

    public UpdateKeyTransaction() {
    }

    public UpdateKeyTransaction (final GroupElement group, final ElementKey key, final KeyEntry entry) {
        super (group);
        this.key = key;
        this.entry = entry;
    }

    @Override
    protected void perform (final TransactionElements transactionElements) {
        // entry must be non-null; its primary key selects the invitations to remove before the
        // entry is added.
        final GroupElement ge = (GroupElement) transactionElements.getOwnElements()[0];
        ge.removeInvitations (this.entry.getPrimaryKey());
        ge.addInvitation (this.entry);
    }

    @Override
    protected void publishTo (final MetaElement[] elements, final MetaElement[] answerElements, final EventManager eventManager) {
        // Inherited publishing runs first; the refresh then uses key, which is null if no key was
        // given or read.
        super.publishTo (elements, answerElements, eventManager);
        ((GroupElement) elements[0]).refreshGroup (key);
    }

    @Override
    public short getType() {return 131;}

    @Override
    public int getSizeHint (final ByteBuffer buffer) {
        int size = super.getSizeHint (buffer);
        final byte fieldCount = buffer.get();
        for (int i = 0; i < fieldCount; ++i) {
            final int blockSize = BufferCodec.readLength (buffer);
            final int fieldID = buffer.getInt();
            final int blockStart = buffer.position();
            switch (fieldID) {
                // Key field holding one ElementKey; its ID must match the one getBodySize writes.
                case 0x1E2E2B60: {
                    this.key = ElementKey.createFromData (buffer);
                    break;
                }
                default: {
                    // Other field IDs go to addBlock, and readBlock still runs for each of them.
                    this.addBlock (buffer, blockSize, fieldID, size);
                    break;
                }
            }
            this.readBlock (buffer, blockStart, blockSize, fieldID);
        }
        // Adds one byte for the field count, so a base hint of 12 gives 13.
        return size + 1;
    }

    @Override
    public int getBodySize (final ByteBuffer buffer) {
        int size = super.getBodySize (buffer);
        byte fieldCount = 0;
        final int fieldCountPos = this.reserveByte (buffer);

        // A null key writes no field and leaves fieldCount at 0.
        if (this.key != null) {
            ++fieldCount;
            // The reserved length slot is filled by patchLength after the key bytes are written.
            final int fieldSizePos = this.reserveLengthField (buffer, 0x1E2E2B60);
            this.key.toBytes (buffer);
            this.patchLength (buffer, fieldSizePos);
        }
        this.writeBlocks (buffer, fieldCount, fieldCountPos, size);
        return size + 1;
    }

}
