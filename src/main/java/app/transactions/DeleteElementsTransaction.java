/*
 * Records a set of keys in a Trash's purge tracking and can remove them from one element's access
 * list. The constructor creates an ElementDeleteFinder for each key. During the walk those finders
 * add file sizes to pendingSize and chunk references to pending, add further keys to
 * remainingKeys, and drop keys whose element does not exist. perform then hands the delete keys
 * and the summed size to the trash. getExtraKeys exposes remainingKeys, getPending exposes
 * pending, and pending and the delete keys are the two serialised blocks.
 */
package app.transactions;

import app.element.Element;
import app.element.Trash;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.transactions.targetfinder.TargetReference;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DeleteElementsTransaction extends AbstractTransaction {

    private ElementKey[] deleteKeys;
    private ArrayList fileFinders;
    /**
     * Starts with every delete key; the finders change it directly through this package-visible
     * field.
     */
    ArrayList remainingKeys;
    ArrayList pending;
    /**
     * Sum of file sizes added by the finders; perform passes whatever has been added by the time
     * it runs.
     */
    long pendingSize;

    public DeleteElementsTransaction(Trash trash, Element element, ElementKey[] deleteKeys) {

        // With a null element only the trash is an own element, which perform detects through
        // own.length.
        super(element == null ? new MetaElement[] {trash} : new MetaElement[] {trash, element});
        this.deleteKeys = deleteKeys;
        fileFinders = new ArrayList();
        remainingKeys = new ArrayList();
        pending = new ArrayList();

        for(ElementKey deleteKey : deleteKeys) {
            // Each key must be deletable; with assertions off, a key that is not deletable is
            // still added.
            assert deleteKey.isDeletable() : deleteKey;
            remainingKeys.add(deleteKey);
            // One finder per key, created here and added in key order by addTargetFinders.
            fileFinders.add(new ElementDeleteFinder(this, deleteKey, false, (byte) 32));
        }
    }

    public DeleteElementsTransaction() {

        // for rpc serialisation
    }

    @Override
    protected void addTargetFinders(ArrayList finders) {

        super.addTargetFinders(finders);
        finders.addAll(fileFinders);
    }

    @Override
    public ElementKey[] getExtraKeys() {

        // A copy of the current list as an array; it is empty once every key has been reported
        // missing and none were added.
        return (ElementKey[]) remainingKeys.toArray(new ElementKey[0]);
    }

    @Override
    protected void perform(TransactionElements transactionElements) {

        MetaElement[] own = transactionElements.getOwnElements();
        Trash trash = (Trash) own[0];
        trash.trackPurged(deleteKeys, pendingSize);

        if(own.length > 1) {
            MetaElement element = own[1];
            // Access-list removal happens only when the second own element is an Element; each
            // delete key is removed in turn.
            if(element instanceof Element) {
                for (ElementKey k : deleteKeys) ((Element) element).getAccessList().removeKey(k);
            }
        }
    }

    @Override
    public ArrayList getPending() {

        return pending;
    }

    // ---------- rpc implementation code: ----------

    @Override
    public short getType() {
        return 219;
    }

    // ---------- serialisation code: ----------

    /* block codes: */
    private static final int BLOCK_DELETE_KEYS = -214276271;
    private static final int BLOCK_PENDING = -2081241517;

    @Override
    public int getSizeHint(ByteBuffer out) {
        int result = super.getSizeHint(out);
        byte blocks = out.get();
        while(blocks-- > 0) {
            int serializerId = BufferCodec.readSerialized(out);
            int code = out.getInt();
            int dpos = out.position();
            // Blocks are matched by code, so reading does not depend on the order in which
            // getBodySize writes them; unknown codes go to addBlock.
            switch(code) {
                case BLOCK_DELETE_KEYS:
                    int count = BufferCodec.readCompactInt(out);
                    // Replaces deleteKeys with exactly count keys read from the buffer.
                    deleteKeys = new ElementKey[count];
                    for(int i = 0; i < count; i++) {
                        ElementKey entry = ElementKey.createFromData(out);
                        deleteKeys[i] = entry;
                    }
                    break;
                case BLOCK_PENDING:
                    count = BufferCodec.readCompactInt(out);
                    pending = new ArrayList();
                    while(count-- > 0) {
                        TargetReference entry = TargetReference.readFrom(out);
                        pending.add(entry);
                    }
                    break;
                default:
                    addBlock(out, serializerId, code, result);
            }
            readBlock(out, dpos, serializerId, code);
        }
        return 1 + result;
    }

    @Override
    public int getBodySize(ByteBuffer out) {
        int result = super.getBodySize(out);
        byte patches = 0;
        int patch = reserveByte(out);
        // pending is written before deleteKeys, and each block is skipped when its field is null,
        // so writeBlocks receives a count of zero, one or two.
        if(pending != null) {
            patches++;
            int pos = reserveLengthField(out, BLOCK_PENDING);
            int count = pending.size();
            BufferCodec.putVarInt(count, out);
            for(Object aPending : pending) {
                ((TargetReference) aPending).toBytes(out);
                count--;
            }
            assert !(count != 0);
            patchLength(out, pos);
        }
        if(deleteKeys != null) {
            patches++;
            int pos = reserveLengthField(out, BLOCK_DELETE_KEYS);
            BufferCodec.putVarInt(deleteKeys.length, out);
            for(ElementKey deleteKey : deleteKeys) {
                deleteKey.toBytes(out);
            }
            patchLength(out, pos);
        }
        writeBlocks(out, patches, patch, result);
        return 1 + result;
    }
}
