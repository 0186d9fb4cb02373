/*
 * Transaction of type 182 that adds a relation from a user's group to another element key. The
 * RelationBuilder is appended to the superclass target finders. While elements are visited, it
 * notes any existing reference to the key and the user's sync state. perform then uses these to
 * create or reuse an ElementReference. The new relation is collected in resultSet, returned as the
 * commit hook, and onCommit reports the key as changed. Only elementKey is serialized.
 */
package app.relation;

import bus.Sampler;
import app.cache3.CacheContents;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import app.element.GroupElement;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import app.element2.ElementGroup;
import app.messages.RangeMessage;
import meta.element.MetaElement;
import app.messages2.KeyRelationsMessage;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RelationAddTransaction extends AbstractTransaction {
    private ElementKey elementKey;
    private String message;
    private boolean restricted;
    private RelationBuilder relationBuilder;
    private KeyRelationsMessage resultSet;

    public RelationAddTransaction(UserElement user, ElementKey elementKey, String message, boolean restricted) {
        super(user.getKey(), user.getKey(), user.getAccessList().getKeyOfType((byte)21));

        this.elementKey = elementKey;
        this.message = message;
        this.restricted = restricted;
        this.relationBuilder = new RelationBuilder(elementKey);
        resultSet = new KeyRelationsMessage(user.getKey());
        // The related key may not be the transaction's target key. This is checked only when
        // assertions are enabled.
        assert !elementKey.equals(getTargetKey());
    }

    protected void addTargetFinders(ArrayList addTo) {
        super.addTargetFinders(addTo);
        addTo.add(relationBuilder);
    }

    protected void perform(TransactionElements elements) throws TransactionSilentAbortException {
        MetaElement[] targets = elements.getOwnElements();
        GroupElement groupElement = (GroupElement)targets[0];

        // A key already present in the access list aborts silently, so adding the same relation
        // twice leaves the group unchanged.
        if (groupElement.getAccessList3().containsEntry(elementKey))
            throw new TransactionSilentAbortException();

        // Own elements must hold the friends category at index 1. A shorter array throws
        // ArrayIndexOutOfBoundsException, and another element type throws ClassCastException.
        ElementGroup friendsCategory = (ElementGroup) targets[1];

        // The key is added to both the group's access list and the friends category before the
        // relation is created.
        groupElement.getAccessList().addKey(elementKey);

        friendsCategory.addKey(elementKey);
        
        ElementRelation newRelation = relationBuilder.createRelation(groupElement, message, elements, restricted);
        resultSet.addRelation(newRelation);
        // Samples a RangeMessage that pairs the subscriber and the related key as long values.
        Sampler.sample(new RangeMessage(groupElement.getSubscriber().toLong(),
                elementKey.toLong()));
    }

    protected KeyRelationsMessage getCommitHook() {
        return resultSet;
    }

    /**
     * The superclass commit runs first, so the change notice for elementKey is sent only after
     * super.onCommit returns.
     */
    protected synchronized void onCommit(CacheContents cache, IdentityRelationMessage msg) {
        super.onCommit(cache, msg);
        ServiceLocator.getChangeTracker().onKeyChanged(new KeyKey(elementKey));
    }

    public RelationAddTransaction() {
    }

    public short getType() {
        return (short)182;
    }

    public int getSizeHint(ByteBuffer inData) {
        int newPos = super.getSizeHint(inData);

        byte count = inData.get();
        for (int blockIndex = 0; blockIndex < count; blockIndex++) {
            int size = BufferCodec.readSerialized(inData);

            int fieldId = inData.getInt();

            int streamPos = inData.position();

            // Only one field id is matched; every other block goes to skipUnknownField.
            switch (fieldId) {
                case -1266283874:
                    elementKey = ElementKey.createFromData(inData);
                    break;
                default:
                    this.skipUnknownField(inData, size, fieldId, newPos);
                    break;
            }
            readBlock(inData, streamPos, size, fieldId);
        }

        return newPos + 1;
    }

    public int getBodySize(ByteBuffer outBuffer) {
        int posMark = super.getBodySize(outBuffer);

        byte count = 0;
        int blockId = this.reserveByte(outBuffer);
        int lengthMark = 0;

        // The block is written only when elementKey is non-null, so count is 0 or 1.
        if (elementKey != null) {
            count++;
            lengthMark = this.reserveLengthField(outBuffer, -1266283874);
            elementKey.toBytes(outBuffer);
            this.patchLength(outBuffer, lengthMark);
        }

        writeBlocks(outBuffer, count, blockId, posMark);
        return posMark + 1;


    }
}
