/*
 * Transaction of type 186 that creates a FriendsCategory with the given name for the issuing
 * group's subscriber. It registers the category with the transaction's elements and adds its key
 * and stamp as a record in the group's access list. The value returned by addRecord is kept in
 * index. The serialized body carries no field blocks.
 */
package app.relation;

import app.access.FriendsCategory;
import com.lanladex.common.tools.BufferCodec;
import app.element.GroupElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class ElementNameLookupTransaction extends AbstractTransaction {
    private String name;
    private int index;

    protected void perform(TransactionElements elements) {
        MetaElement[] targets = elements.getOwnElements();
        GroupElement issuer = (GroupElement)targets[0];

        FriendsCategory friendsCategory = new FriendsCategory(issuer.getSubscriber(), name);
        // The category is registered with elements first; only then is its key and stamp recorded
        // in the access list.
        elements.addElement(friendsCategory);
        index = issuer.getAccessList3().addRecord(friendsCategory.getKeyAndStamp());
    }

    public ElementNameLookupTransaction(GroupElement issuer, String name) {
        super(issuer);
        this.name = name;
    }

    public ElementNameLookupTransaction() {
    }

    public short getType() {
        return (short)186;
    }

    public int getSizeHint(ByteBuffer inData) {
        int newPos = super.getSizeHint(inData);

        byte count = inData.get();
        for (int blockIndex = 0; blockIndex < count; blockIndex++) {
            int size = BufferCodec.readSerialized(inData);

            int fieldId = inData.getInt();

            int streamPos = inData.position();

            // Every block is handed to skipUnknownField, since this type matches no field ids.
            this.skipUnknownField(inData, size, fieldId, newPos);
            readBlock(inData, streamPos, size, fieldId);
        }

        return newPos + 1;
    }

    public int getBodySize(ByteBuffer outBuffer) {
        int posMark = super.getBodySize(outBuffer);

        byte count = 0;
        // The count byte is reserved and then written as zero, as no block follows.
        int blockId = this.reserveByte(outBuffer);

        writeBlocks(outBuffer, count, blockId, posMark);
        return posMark + 1;


    }
}
