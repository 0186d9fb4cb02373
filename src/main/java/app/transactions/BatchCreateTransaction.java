/*
 * Adds a batch of new entries, one per given Element, to the link list of a FavoritesElement. The
 * constructor builds the records once, each with a fresh key. perform renames each payload so it
 * is unique among the target's children, adds it to the links, and notes the key pair of each
 * record whose target key the parent's favorites already contain. After commit, publishTo
 * refreshes the item info for each noted key, and the serialised form carries that key list as its
 * one block.
 */
package app.transactions;

import app.element.Element;
import app.element.FavoritesElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BatchCreateTransaction extends AbstractTransaction {

    /**
     * Set from target.getKey() in both constructors, so in the two-element form it is the second
     * element's key; addTargetFinders hands it to a MissingElementTargetFinder.
     */
    private ElementKey parentKey;
    private OwnedPayloadRecord[] records;
    /**
     * Key pairs noted by perform or read from the BLOCK_OWNED_KEYS block; null after the no-arg
     * constructor until one of those runs.
     */
    private ArrayList createdKeys;

    public BatchCreateTransaction(FavoritesElement target, Element... elements) {

        super(target);
        createTargets(elements);

        parentKey = target.getKey();
        createdKeys = new ArrayList();
    }

    public BatchCreateTransaction(FavoritesElement parent, FavoritesElement target, Element... elements) {

        super(parent, target);
        createTargets(elements);

        parentKey = target.getKey();
        createdKeys = new ArrayList();
    }

    @Override
    protected void addTargetFinders(ArrayList finders) {

        super.addTargetFinders(finders);
        finders.add(new MissingElementTargetFinder(parentKey, false, ElementTypeGroups.typeGroupD));
    }

    private void createTargets(Element... elements) {

        // One record per element, in argument order, each with a new key from the key factory, the
        // element's name and sharing, and getTargetKey() as owner; with no elements the array is
        // empty and perform adds nothing.
        records = new OwnedPayloadRecord[elements.length];
        int idx = 0;
        for(Element element : elements) {
            ElementKey key = ServiceLocator.getServices().getKeyFactory().newKey((byte) 19);
            records[idx++] = new OwnedPayloadRecord(key, element.getName(), getTargetKey(), element.getSharing());
        }
    }

    @Override
    protected void perform(TransactionElements transactionElements) throws TransactionExecutionException {

        MetaElement[] ownElements = transactionElements.getOwnElements();
        // The one-element form uses the same element as both parent and target; with two elements
        // the first is the parent whose favorites are checked and the second is the target that
        // receives the links.
        assert ownElements.length == 1 || ownElements.length == 2;
        final FavoritesElement parent = (FavoritesElement) ownElements[0];
        FavoritesElement target = ownElements.length == 2 ? (FavoritesElement) ownElements[1] : parent;

        // Links are initialised from the content's files key only when absent, so a batch adds to
        // any list already there.
        if(target.getLinks() == null) target.initLinks(target.getContentInfo().getFilesKey());

        // names starts as the target's children and grows with each added payload, so two elements
        // with the same name in one batch still end up with distinct names after makeUnique.
        ArrayList names = target.listChildInfo();

        // Collected afresh on each run so a repeated perform does not keep keys from earlier runs.
        createdKeys = new ArrayList();

        for(OwnedPayloadRecord record : records) {
            record.setPayload(record.getPayload().makeUnique(names));
            target.getLinks().addElement(record);
            // Only keys already in the parent's favorites are noted; these are the ones publishTo
            // refreshes after commit.
            if(parent.getFavorites().contains(record.getTargetKey())) createdKeys.add(record.getKeyPair());

            names.add(new KeyedRef(record.getPayload(), record.getOwner()));
        }
    }

    @Override
    protected void publishTo(MetaElement[] elements, MetaElement[] targets, EventManager eventManager) {

        super.publishTo(elements, targets, eventManager);
        // Nothing is refreshed until the transaction is committed; an ElementException from one
        // refresh is swallowed, so the remaining keys are still refreshed.
        if(isCommitted() && createdKeys != null) {
            for(Object createdKey : createdKeys) {
                try {
                    // lets the ElementException catch below compile; it is thrown without being declared
                    if (false) {
                        throw (ElementException) null;
                    }
                    ServiceLocator.getRepository().getItemInfoByKeyKey((KeyKey) createdKey).refresh();
                } catch (ElementException e) {
                    // ignore
                }
            }
        }
    }

    // ---------- rpc implementation code: ----------

    @Override
    public short getType() {
        return 135;
    }

    public BatchCreateTransaction() {
        // required
    }

    // ---------- serialisation code: ----------

    /* block codes: */
    private static final int BLOCK_OWNED_KEYS = -1060451472;

    @Override
    public int getSizeHint(ByteBuffer in) {
        int result = super.getSizeHint(in);
        byte blocks = in.get();
        while(blocks-- > 0) {
            int serializerId = BufferCodec.readSerialized(in);
            int code = in.getInt();
            int dpos = in.position();
            switch(code) {
                case BLOCK_OWNED_KEYS:
                    // Reads a compact-int count, then that many KeyKey entries, replacing any list
                    // held before.
                    int count = BufferCodec.readCompactInt(in);
                    createdKeys = new ArrayList();
                    while(count-- > 0) {
                        KeyKey entry = KeyKey.createFromData(in);
                        createdKeys.add(entry);
                    }
                    break;
                default:
                    addBlock(in, serializerId, code, result);
            }
            readBlock(in, dpos, serializerId, code);
        }
        return 1 + result;
    }

    @Override
    public int getBodySize(ByteBuffer out) {
        int result = super.getBodySize(out);
        byte patches = 0;
        // The byte reserved here goes to writeBlocks together with the block count; getSizeHint
        // reads a byte at the same point as the number of blocks.
        int patch = reserveByte(out);
        if(createdKeys != null) {
            patches++;
            int pos = reserveLengthField(out, BLOCK_OWNED_KEYS);
            int count = createdKeys.size();
            BufferCodec.putVarInt(count, out);
            for(Object createdKey : createdKeys) {
                ((KeyKey)createdKey).toBytes(out);
                count--;
            }
            // Checks that the count written up front matches the keys written; three keys, for
            // example, take count from 3 to 0.
            assert !(count != 0);
            patchLength(out, pos);
        }
        writeBlocks(out, patches, patch, result);
        return 1 + result;
    }
}
