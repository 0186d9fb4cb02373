/*
 * Transaction of type 184 that applies a change to an existing relation in the current user's
 * group. RelationOwnerResolver uses the relation to request the other party's reference element,
 * and perform finds that reference, applies the update through the access list and keeps the
 * result. When replace is false, the updated relation becomes the commit hook and the other
 * party's key is reported as changed on commit. When replace is true, neither happens.
 */
package app.relation;

import com.lanladex.domain.meta.exception.NotLoggedInException;
import app.access.ElementReference;
import app.cache3.CacheContents;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import app.element.GroupElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import app.messages2.KeyRelationsMessage;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RelationUpdateTransaction extends AbstractTransaction {
    ElementRelation relation;
    private boolean replace;

    public RelationUpdateTransaction(ElementRelation relation, boolean replace) throws NotLoggedInException {
        // Requires a logged-in identity: the user key comes from ServiceLocator, and
        // NotLoggedInException propagates otherwise.
        super(ServiceLocator.getIdentity().getUserKey());
        // A clone of the relation is stored rather than the caller's instance, and perform later
        // reassigns this field.
        this.relation = relation.clone();
        this.replace = replace;
    }

    protected void addTargetFinders(ArrayList addTo) {
        super.addTargetFinders(addTo);
        // The resolver holds a reference to this transaction and reads relation from it when
        // dependencies are collected.
        addTo.add(new RelationOwnerResolver(this));
    }

    protected void perform(TransactionElements elements) {
        MetaElement[] targets = elements.getOwnElements();
        GroupElement groupElement = (GroupElement)targets[0];

        ElementKey otherUser = relation.getOther(groupElement.getSubscriber());
        // This is the same key the resolver requested: the other party together with the link
        // stored for them.
        KeyKey reKey = new KeyKey(otherUser, relation.getLink(otherUser));
        ElementReference reference =(ElementReference)
                elements.findElement(reKey);
        // With replace true, applyUpdate receives null instead of the relation. In both cases its
        // return value overwrites the field, which the commit hook and onCommit then use.
        relation = groupElement.getAccessList3().applyUpdate(reference,
                (replace)?null:relation);
    }

    protected KeyRelationsMessage getCommitHook() {
        // When replace is true, there is no commit message.
        if (replace)
            return null;

        KeyRelationsMessage result = new KeyRelationsMessage(getOwnerKey());
        result.addRelation(relation);
        return result;
    }

    protected synchronized void onCommit(CacheContents cache, IdentityRelationMessage msg) {
        super.onCommit(cache, msg);
        // Runs after super.onCommit, and only when replace is false.
        if (!replace)
            ServiceLocator.getChangeTracker().onKeyChanged(new KeyKey(relation.getOther(getOwnerKey())));
    }

    public RelationUpdateTransaction() {
    }

    public short getType() {
        return (short)184;
    }

    public int getSizeHint(ByteBuffer inData) {
        int newPos = super.getSizeHint(inData);

        byte count = inData.get();
for (int blockIndex = 0; blockIndex < count; blockIndex++) {

    int size =  BufferCodec.readSerialized(inData);

    int fieldId = inData.getInt();

    int streamPos = inData.position();

    switch(fieldId){

                        // Fields are matched by id, so the order in which getBodySize writes them
                        // does not matter here.
                        case -934535283:

                            replace =  BufferCodec.readBoolean(inData);


                                         break;
                        case -554436100:

                            relation =  (ElementRelation)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(inData)



                                         ;
                                         break;
    default:


                                this.skipUnknownField(inData, size, fieldId, newPos);

                                         break;

                    }

  readBlock(inData, streamPos, size,fieldId);
        }

        return newPos + 1;

    }

    public int getBodySize(ByteBuffer outBuffer) {

        int headerLength = super.getBodySize(outBuffer);

            byte count = 0;

            int  blockId = reserveByte(outBuffer);

            int streamPos = 0;

                // The relation block is written only when the relation is non-null.
                if (relation!=null) {count++;

                   streamPos = reserveLengthField(outBuffer, -554436100);

                       relation.toBytes(outBuffer);

                   patchLength(outBuffer, streamPos);

                }

               // replace is written unconditionally, so count ends up as 1 or 2.
               count++;

                   streamPos = reserveLengthField(outBuffer, -934535283);

                       BufferCodec.putBoolean(replace, outBuffer);

                   patchLength(outBuffer, streamPos);

  writeBlocks(outBuffer, count, blockId, headerLength);



        return headerLength + 1;

    }




}
