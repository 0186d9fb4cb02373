/*
 * Builds a key relation for one sealed key in a group's key block, activating that key when
 * needed, and sends the result to the server as the transaction's commit hook. perform reads the
 * group and key block from the own elements and fills relationBatch. dispatch then ships that
 * batch either through the default path for admin groups or as a chunk request. ownerKey,
 * targetKey and relationBatch are written by getBodySize and read back by getSizeHint as tagged
 * blocks.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.PageIndex;
import app.access2.SealedKey;
import app.cache3.CacheEntry;
import app.messages2.KeyRelationsMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;
import cipher.SymmetricKey;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.InvalidRelationUpdateException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class RelationUpdateTransaction extends AbstractTransaction {
    private ElementKey ownerKey, targetKey;
    private KeyRelationsMessage relationBatch;
    private boolean force;

    /**
     * The group key fills both group arguments of the superclass and the page index supplies the
     * link key, the sealed key to look up (ownerKey) and the element whose access list is touched
     * (targetKey); addRead becomes force.
     */
    public RelationUpdateTransaction(ElementKey groupKey, PageIndex pageIndex, boolean addRead) {
        super(groupKey, groupKey, pageIndex.getLinkKey());
        this.ownerKey = pageIndex.getKey();
        this.targetKey = pageIndex.getElementKey();
        this.force = addRead;
    }

    @Override
    protected boolean isTransactional() {
        return false;
    }

    @Override
    protected boolean isRetryable() {
        return true;
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(final MetaElement[] referencedElements) {
        return new EWriteAccessType[]{EWriteAccessType.CONFIRM_MEMBERS};
    }

    @Override
    protected void perform(final TransactionElements elements) throws ElementUndecryptableException, NullKeyElementException, TransactionSilentAbortException {
        // Own elements must hold the GroupElement at index 0 and its KeyBlock at index 1.
        GroupElement grp = (GroupElement) elements.getOwnElements()[0];
        KeyBlock keyBlock = (KeyBlock) elements.getOwnElements()[1];
        SealedKey key = keyBlock.findKey(this.ownerKey);
        // No matching key, or a key already activated without force, aborts silently with nothing
        // to commit; force lets an activated key produce a relation again.
        if (key == null || (key.isActivated() && !this.force)) {
            throw new TransactionSilentAbortException();
        }
        // Only an unactivated key is marked and has the counts on the target's access list
        // swapped; forced reruns on an activated key leave the counts untouched.
        if (!key.isActivated()) {
            key.markActivated();
            grp.resolveKeyState(this.targetKey, false).getAccessList().swapCounts();
        }
        SymmetricKey hKey = grp.deriveKeyFor(this.targetKey);
        // The batch exists before the try, so an ignored InvalidRelationUpdateException leaves a
        // batch without a relation for the commit hook rather than null.
        this.relationBatch = new KeyRelationsMessage(grp.getKey());
        try {
            // generate relation 
            ElementRelation r = new ElementRelation(this.getTargetKey(), grp.getKey(), key.decryptKey(hKey));
            r.updateWants(grp.getKey(), null, key.getOwnerKey());
            r.connect2(grp.getKey(), key.getOwnerKey());
            // Only forced updates confirm the relation in addition to connecting it.
            if (this.force) {
                r.confirm2(grp.getKey(), null);
            }
            relationBatch.addRelation(r);
        } catch (InvalidRelationUpdateException e) { // invalid relation updates are ignored
        } catch (KeyVersionException e) {
            // A KeyVersionException is turned into an unchecked ApplicationRuntimeException,
            // ending perform.
            throw new ApplicationRuntimeException();
        }
    }

    @Override
    protected KeyRelationsMessage getCommitHook() {
        // Null until perform has run or getSizeHint has read the batch back.
        return this.relationBatch;
    }


    @Override
    protected void dispatch(ServerCommandApi server, LinkCallback callback) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException, TransactionExecutionException {
        StoredTransaction transaction = getDataSet();
        // The group comes from the owner of the first updated element, and its readable form
        // decides the route.
        Group group = ((GroupElement) transaction.getUpdatedElements()[0].getOwner()).getReadableElement();
        if (group.isAdmin()) {
            super.dispatch(server, callback);
            return;
        }
        // Non-admin groups send the stamps, the relation batch, the access check of updated and
        // created elements and the group signature in one chunk request, with results routed
        // through a ResultCallbackAdapter around this transaction and the callback.
        CacheEntry[] cache = transaction.getStamps();
        server.sendChunkRequest(new ResultCallbackAdapter(this, callback), cache, this.relationBatch, verifyAccess(transaction.getUpdatedElements(), transaction.getCreatedElements()), group.getSignature());
    }

    @Override
    public short getType() {
        return 187;
    }

    public RelationUpdateTransaction() {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int c = super.getSizeHint(buffer);
        // Reads a count byte, then that many blocks of length, field tag and payload; unknown tags
        // go to addBlock, and readBlock runs after every block with the payload start and length.
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            final int len = BufferCodec.readSerialized(buffer);
            final int field = buffer.getInt();
            final int p = buffer.position();
            switch (field) {
                case -1420601579:
                    relationBatch = (KeyRelationsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                    break;
                case 939877134:
                    ownerKey = ElementKey.createFromData(buffer);
                    break;
                case 1376864777:
                    targetKey = ElementKey.createFromData(buffer);
                    break;
                default:
                    addBlock(buffer, len, field, c);
            }
            readBlock(buffer, p, len, field);
        }
        return c + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int c = super.getBodySize(buffer);
        // count byte
        byte cnt = 0;
        int pos = reserveByte(buffer);
        // Each of the three fields is written only when non-null and cnt counts those written, so
        // a reader sees just those tags and keeps its current value for the rest.
        if (relationBatch != null) {
            cnt++;
            // message length
            final int i = reserveLengthField(buffer, -1420601579);
            relationBatch.toBytes(buffer);
            patchLength(buffer, i);
        }
        if (ownerKey != null) {
            cnt++;
            // message length
            final int i = reserveLengthField(buffer, 939877134);
            ownerKey.toBytes(buffer);
            patchLength(buffer, i);
        }
        if (targetKey != null) {
            cnt++;
            // message length
            final int i = reserveLengthField(buffer, 1376864777);
            targetKey.toBytes(buffer);
            patchLength(buffer, i);
        }
        // write block list
        writeBlocks(buffer, cnt, pos, c);
        return c + 1;
    }

}
