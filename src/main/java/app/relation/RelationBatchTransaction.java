/*
 * Transaction of type 183 that creates relations in bulk for a group. Four maps keyed by the other
 * element's key are handed to a GroupClearanceVisitor through DetailState. perform reads them to
 * initialize the group's access list and set up each ElementReference. It collects each new
 * relation in resultSet, which is returned as the commit hook.
 */
package app.relation;

import app.access.AccessEntry;
import app.access.ElementReference;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import crypto2.PublicKey;
import app.element.GroupElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import app.messages2.KeyRelationsMessage;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RelationBatchTransaction extends AbstractTransaction {
    /**
     * Raw maps keyed by the other element's ElementKey. The value types follow the casts in
     * perform: ElementKey in elementKeysByKey, PublicKey in relationsByKey, and an ArrayList of
     * AccessEntry in attributesByKey. pendingByKey goes unread to initAccessList.
     */
    HashMap relationsByKey;
    HashMap elementKeysByKey;
    HashMap attributesByKey;
    HashMap pendingByKey;

    private KeyRelationsMessage resultSet;

    public RelationBatchTransaction(GroupElement group) {
        super(group);
        elementKeysByKey = new HashMap();
        pendingByKey = new HashMap();
        relationsByKey = new HashMap();
        attributesByKey = new HashMap();

        resultSet = new KeyRelationsMessage(group.getSubscriber());
    }

    protected void addTargetFinders(ArrayList addTo) {
        // Replaces the superclass target finders instead of appending to them, so the visitor is
        // the only finder. It receives the same four map instances that perform later reads.
        addTo.add(new GroupClearanceVisitor(new DetailState(elementKeysByKey, attributesByKey, relationsByKey, pendingByKey)));
    }

    protected void perform(TransactionElements elements) throws TransactionSilentAbortException {
        MetaElement[] targets = elements.getOwnElements();
        GroupElement relationGroup  = (GroupElement)targets[0];

        // A flagged group aborts silently before anything is changed.
        if (relationGroup.isFlagged())
            throw new TransactionSilentAbortException();

        // updatable is built before initAccessList runs, so canModify is judged on the group's
        // state before the batch changes the access list.
        ArrayList updatable = new ArrayList();
        for (Iterator i = relationGroup.getOtherKeys().iterator(); i.hasNext();) {
            ElementKey otherKey = (ElementKey)i.next();
            if (relationGroup.canModify(otherKey))
                updatable.add(otherKey);
        }

        relationGroup.initAccessList(pendingByKey, elements);

        // HashMap iteration order is unspecified, so relations reach resultSet in no fixed order.
        for (Iterator i = elementKeysByKey.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            ElementKey otherKey = (ElementKey)entry.getKey();
            relationGroup.getAccessList().addKey(otherKey);

            // The entry's value, not its key, names the reference element. It is combined with the
            // owner key to look that element up.
            KeyKey relationKey = new KeyKey(getOwnerKey(), (ElementKey)entry.getValue());

            ElementReference relation = (ElementReference)elements.findElement(relationKey);
            // If relationsByKey has no entry for otherKey, Map.get returns null and initKey
            // receives null.
            relation.initKey((PublicKey)relationsByKey.get(otherKey), relationGroup.getAccessList3().getPrimaryRecord());

            assert relation.getSourceKey().equals(otherKey);

            ArrayList attributes = (ArrayList)attributesByKey.get(otherKey);

            if (attributes!=null) {
                for (Iterator j = attributes.iterator(); j.hasNext();) {
                    AccessEntry ae = (AccessEntry)j.next();

                    // Clearances already on the reference are kept, and only element keys without
                    // one are added. A second AccessEntry for the same element key is therefore
                    // ignored.
                    if (relation.findClearance(ae.getElementKey())==null) {
                        relation.addClearance(ae.getElementKey(), ae.getContact(), ae.getRights());
                    }
                }
            }

            // The last flag is true only for keys the group could modify before this batch
            // started.
            ElementRelation newRelation = relationGroup.getAccessList3().createRelation(relation, null, true, updatable.contains(otherKey));
            resultSet.addRelation(newRelation);
        }
    }

    protected KeyRelationsMessage getCommitHook() {
        return resultSet;
    }

    public short getType() {
        return (short)183;
    }

    public RelationBatchTransaction() {
    }

    public int getSizeHint(ByteBuffer inData) {
        int newPos = super.getSizeHint(inData);

        byte count = inData.get();
for (int blockIndex = 0; blockIndex < count; blockIndex++) {

    int size =  BufferCodec.readSerialized(inData);

    int fieldId = inData.getInt();

    int streamPos = inData.position();

    this.skipUnknownField(inData, size, fieldId, newPos);

  readBlock(inData, streamPos, size,fieldId);
        }

        return newPos + 1;

    }

    public int getBodySize(ByteBuffer outBuffer) {

        int headerLength = super.getBodySize(outBuffer);

            byte count = 0;

            int  blockId = reserveByte(outBuffer);


  writeBlocks(outBuffer, count, blockId, headerLength);



        return headerLength + 1;

    }




}
