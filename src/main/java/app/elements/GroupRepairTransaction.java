/*
 * Repairs one group's access list by walking its key blocks from the last page back to the first
 * and testing every sealed key against the list's root key. When a key fails with
 * KeyVersionException, it is resealed under the root key if its owner is a typeGroupF element, and
 * is otherwise removed from the block. Owners are found through a map of the user's signed
 * relations, built lazily the first time it is needed. The number of affected keys is sent as an
 * error report. The transaction runs non-transactionally and may be retried.
 */
package app.elements;

import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.PagedElementList;
import app.access2.SealedKey;
import app.logging.ErrorReporter;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * If for some reason not all keys in a group are decryptable, this transaction will update the wrapper to the appropriate key.
 */
public class GroupRepairTransaction extends AbstractTransaction {
    ElementKey groupKey;
    /**
     * Maps each relation's link key for the user to the element on the other side. It stays null
     * until getGroupMemberKey first needs it, then is reused for every later key in the run.
     */
    private HashMap keyMap;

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
        resolvers.add(new ElementKeyResolver(this));
    }

    @Override
    protected void perform(TransactionElements elements)
            throws ElementUndecryptableException, NullKeyElementException, TransactionExecutionException {
        try {
            GroupElement user = (GroupElement) elements.getOwnElements()[0];
            PagedElementList accessList = user.getKeyTree().getMember(groupKey).getAccessList();
            ElementKey key = accessList.getLastPageKey();
            KeyBlock head;
            int offendingKeys = 0;
            while (key != null) {
                // The root key is derived from the user's read key through the group's access
                // list; every sealed key is expected to decrypt with it.
                SymmetricKey rootKey = user.getKeyTree().getMember(groupKey).getAccessList().translateKey(
                        user.getReadKey());
                head = (KeyBlock) elements.findElement(new KeyKey(user.getKey(), key));
                for (int j = 0; j < head.getKeys().length; j++) {
                    SealedKey mk = head.getKeys()[j];
                    try {
                        mk.decryptKey(rootKey);
                    } catch (KeyVersionException e) { // fix needed
                        ElementKey owner = getGroupMemberKey(user, mk.getOwnerKey());
                        if (owner.isOfTypes(ElementTypeGroups.typeGroupF)) {
                            // Resealing replaces the entry in place, so the block keeps its length
                            // and the loop moves on.
                            head.getKeys()[j] = new SealedKey(mk, owner, rootKey);
                        } else {
                            SealedKey key2 = head.removeKey(accessList, mk.getOwnerKey());
                            assert key2 == mk;
                            // removeKey takes the entry out of the block; stepping j back makes
                            // the next pass test the same index in the array that getKeys()
                            // returns at that point.
                            j--;
                        }
                        offendingKeys++;
                    }
                }
                // Blocks are visited newest first, and a null previous-block key ends the walk.
                key = head.getPreviousBlockKey();
            }
            // A report goes out only when at least one key was resealed or removed; for example,
            // two removals and one reseal report 3.
            if (offendingKeys != 0) {
                ErrorReporter.sendReport("Group repair: " + user.getFileName(),
                                         "Repaired " + offendingKeys + " memberinfos of "
                                         + user.getFileName(), true);
            }
        } catch (KeyVersionException e) {
            // A KeyVersionException that is not caught per key, such as one from translateKey, is
            // rethrown unchecked.
            throw new ApplicationRuntimeException(e);
        }
    }

    private ElementKey getGroupMemberKey(GroupElement user, ElementKey key)
            throws ElementUndecryptableException, NullKeyElementException,
            TransactionExecutionException {
        if (keyMap == null) {
            try {
                if (false) throw (IOException) null;
                RelationListener listener = new RelationListener(this);
                ServiceLocator.getIdentityApi().requestSigned(listener, user.getSignature());
                // Blocks on the listener until the relations answering the signed request arrive.
                ElementRelation[] links = (ElementRelation[]) listener.waitFor(0);
                keyMap = new HashMap(links.length);
                for (ElementRelation link : links) {
                    ElementKey k = link.getLink(user.getKey());
                    // Relations that have no link key for this user are left out of the map.
                    if (k != null) {
                        keyMap.put(k, link.getOther(user.getKey()));
                    }
                }
            } catch (IOException e) {
                throw new TransactionExecutionException(e);
            }
        }
        // A key missing from the map yields null here when assertions are off.
        assert keyMap.containsKey(key);
        return (ElementKey) keyMap.get(key);
    }

    @Override
    public short getType() {
        return 191;
    }

    //@formatter:off

    /* ------------- Marshalling ------------- */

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
