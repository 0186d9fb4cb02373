/*
 * Tallies activated and inactive sealed keys for every group in a key tree and fills in forward
 * links between their key blocks. The constructor builds one MemberCountCollector per group, keyed
 * by group key. addTargetFinders hands all of them to the framework, so they walk each group's
 * block chain while elements are gathered. perform then copies each collector's counts into the
 * group's access list and has it set the next-block links. The transaction runs
 * non-transactionally, may be retried, and marshals no fields of its own.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Counts the activated and inactive member keys of each group and links the key blocks.
 */
public class GroupCountsTransaction extends AbstractTransaction {
    private HashMap collectors;

    public GroupCountsTransaction(GroupElement target) {
        super(target);
        // The collectors are created in the constructor because they must already exist when
        // addTargetFinders registers them; the map key is the group key that perform uses again.
        collectors = new HashMap();
        for (Iterator i = target.getKeyTree().getMembers().iterator(); i.hasNext();) {
            Group group = (Group) i.next();
            collectors.put(group.getKey(), new MemberCountCollector(this, group.getKey()));
        }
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
    protected void addTargetFinders(ArrayList resolvers) {
        super.addTargetFinders(resolvers);
        resolvers.addAll(collectors.values());
    }

    @Override
    protected void perform(TransactionElements elements)
            throws TransactionSilentAbortException {
        GroupElement user = (GroupElement) elements.getOwnElements()[0];
        // When the key tree's current state is writable, the run is dropped silently, so nothing
        // is counted or linked.
        if (user.getKeyTree().isCurrentWritable()) {
            throw new TransactionSilentAbortException();
        }
        for (Iterator i = user.getKeyTree().getMembers().iterator(); i.hasNext();) {
            Group group = (Group) i.next();
            // Looked up by the same group key the constructor used; the counts read here are the
            // totals the collector summed over that group's blocks.
            final MemberCountCollector collector = (MemberCountCollector) collectors.get(group.getKey());
            group.getAccessList().setCounts(collector.validCount,
                    collector.invalidCount);
            collector.updateRelations(user.getKey(), elements);
        }
    }

    @Override
    public short getType() {
        // Fixed type code; each transaction class in this package returns a different one.
        return 189;
    }

    //@formatter:off

    /* ------------- Marshalling ------------- */

    public GroupCountsTransaction() {
    }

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
        int blocksPosition = reserveByte(buffer);
        writeBlocks(buffer, counter, blocksPosition, bodySize);
        return bodySize + 1;
    }
    // ---------------- end marshall
}//@formatter:on
