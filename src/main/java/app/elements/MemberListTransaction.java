/*
 * Sets flag bit 64 on a group element once and, through MemberKeyCollector, gathers the decrypted
 * keys of its signing group's members. getCommitHook wraps those keys in a SharedKeysMessage for
 * getKey2(). The members list is marshalled as a count followed by the keys in order. The
 * transaction runs non-transactionally and may be retried.
 */
package app.elements;

import app.access2.GroupElement;
import app.messages2.KeyRelationsMessage;
import app.messages2.SharedKeysMessage;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Flags the group once and collects the keys of its members for the commit hook.
 */
public class MemberListTransaction extends AbstractTransaction {
    /**
     * Filled by MemberKeyCollector while elements are resolved. On an instance built by the no-arg
     * constructor it stays null until a key list block is read.
     */
    ArrayList members;

    public MemberListTransaction(GroupElement target) {
        super(target);
        members = new ArrayList();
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
        resolvers.add(new MemberKeyCollector(this));
    }

    @Override
    protected void perform(TransactionElements elements)
            throws TransactionSilentAbortException {
        GroupElement ownElement = (GroupElement) elements.getOwnElements()[0];
        // If bit 64 is already set, the run is dropped silently, so the flag is set at most once
        // per element.
        if (CommonUtils.hasBits(ownElement.getFlags(), (byte) 64)) {
            throw new TransactionSilentAbortException();
        }
        ownElement.setFlag((byte) 64, true);
    }

    @Override
    public short getType() {
        return 199;
    }

    @Override
    protected KeyRelationsMessage getCommitHook() {
        // A new message is built on each call from the current members list, with the flag
        // argument set to true.
        return new SharedKeysMessage(getKey2(), members, true);
    }

    //@formatter:off

    /* ------------- Marshalling ------------- */

    public MemberListTransaction() {
    }

    private static final int KEYLIST_KEY = -1422235900;

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        final int bodySize = super.getSizeHint(buffer);
        byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            int blockSize = BufferCodec.readSerialized(buffer);
            int type = buffer.getInt();
            final int offs = buffer.position();
            switch (type) {
                case KEYLIST_KEY: {
                    // The list is rebuilt from the block: a compact count, then that many element
                    // keys.
                    int size = BufferCodec.readCompactInt(buffer);
                    members = new ArrayList();
                    for (int j = 0; j < size; j++) {
                        ElementKey member = ElementKey.createFromData(buffer);
                        members.add(member);
                    }
                    break;
                }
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

        if (members != null) {
            counter++;
            pos = reserveLengthField(buffer, KEYLIST_KEY);
            int elements = members.size();
            // Example: three members write a count of 3 followed by three keys; elements counts
            // down to 0, which the assertion checks.
            BufferCodec.putVarInt(elements, buffer);
            for (Iterator iterator = members.iterator(); iterator.hasNext();) {
                ElementKey element = (ElementKey) iterator.next();
                element.toBytes(buffer);
                elements--;
            }
            assert elements == 0;
            patchLength(buffer, pos);
        }
        writeBlocks(buffer, counter, blocksPosition, bodySize);
        return bodySize + 1;
    }
    // ---------------- end marshall
}//@formatter:on
