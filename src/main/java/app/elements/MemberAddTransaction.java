/*
 * Moves a member's sealed key out of its invitation block and appends a new sealed key for the
 * member to the access list of the anchor group. perform reads the group element, the invitation
 * KeyBlock and the PageIndex from the own elements, and lets targetFinder2 apply removed and
 * remapped keys. It then reseals the member key under the anchor list's root key, keeping the
 * invitation's activation. A SharedKeysMessage is kept for getCommitHook when the signing group or
 * an admin anchor is involved. signature4, when set, changes how verifyAccess answers.
 * groupKeyInfo and signature4 are marshalled.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.PageIndex;
import app.access2.PagedElementList;
import app.access2.SealedKey;
import app.element.UserElement;
import app.messages2.KeyRelationsMessage;
import app.messages2.SharedKeysMessage;
import app.protocol.SignedAckMessage;
import app.protocol.SignedMessage;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.KeyVersionTargetFinder;
import crypto2.PrivateKey;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Moves a member's sealed key from its invitation block into the access list of a group.
 */
public class MemberAddTransaction extends AbstractTransaction {
    private ElementKey groupKey;
    private KeyVersionTargetFinder targetFinder2;
    private PrivateKey signature4;
    private ElementKey anchorKey;
    private SharedKeysMessage groupKeyInfo;

    @Override
    protected KeyRelationsMessage getCommitHook() {
        return groupKeyInfo;
    }

    @Override
    protected void addTargetFinders(ArrayList resolvers) {
        super.addTargetFinders(resolvers);
        resolvers.add(targetFinder2);
    }

    @Override
    protected void perform(TransactionElements elements)
            throws ElementUndecryptableException, NullKeyElementException, TransactionExecutionException {
        MetaElement[] objs = elements.getOwnElements();
        GroupElement user = (GroupElement) objs[0];
        KeyBlock head = (KeyBlock) objs[1];
        // Own elements are read by fixed position: 0 is the group element, 1 the block holding the
        // invitation and 3 the page index; position 2 is not used here.
        PageIndex index = (PageIndex) objs[3];
        Group group, sharedGroup;

        // The element reached through groupKey twice is the member whose key is moved; the new
        // sealed key is bound to its key.
        UserElement ownElement = (UserElement) user.getCryptoContext().getByKeys(groupKey,
                groupKey);
        assert index.getElementKey().equals(targetFinder2.getRootKey());
        group = user.getSigningKey();
        targetFinder2.applyRemoved(elements, user);
        if (targetFinder2.hasKeyMap()) {
            assert (targetFinder2.keyMap.containsKey(index.getKey()));
            // signature4 is set only when the finder's root is the signing group's key, which
            // makes verifyAccess return a deferred signed acknowledgement.
            if (targetFinder2.getRootKey().equals(group.getKey())) {
                signature4 = group.getPublicKey();
            }
            targetFinder2.applyKeys(user, elements);
        }
        ElementKey key = index.getElementKey();
        if (key.equals(group.getKey())) {
            // When the key lives in the signing group, a non-admin message is prepared; an admin
            // anchor group below replaces it with an admin one.
            groupKeyInfo = new SharedKeysMessage(user.getKey(), ownElement.getKey(), false);
        }
        // The invitation is removed from the access list of the key state resolved for the page
        // index's element key, before anything is appended.
        SealedKey invitation = head.removeKey(user.resolveKeyState(key, false).getAccessList(), index.getKey());
        sharedGroup = user.resolveKeyState(anchorKey, true);
        if (sharedGroup.isAdmin()) {
            groupKeyInfo = new SharedKeysMessage(user.getKey(), ownElement.getKey(), true);
        }
        PagedElementList list = sharedGroup.getAccessList();
        // getOrAppendWritablePage supplies the block that receives the key; initialize then stores
        // that block's key in the page index.
        KeyBlock block = list.getOrAppendWritablePage(user, elements);
        index.initialize(ownElement, sharedGroup, block.getKey());
        try {
            SealedKey sk = new SealedKey(index,
                    sharedGroup.getAccessList().translateKey(user.getReadKey()), ownElement.getKey());
            // The activated mark is carried over from the invitation, so an activated member is
            // still counted as activated after the move.
            if (invitation.isActivated()) {
                sk.markActivated();
            }
            block.appendKey(sharedGroup.getAccessList(), sk);
        } catch (KeyVersionException e) {
            throw new TransactionExecutionException(e);
        }
    }

    @Override
    protected SignedMessage verifyAccess(MetaElement[] elements, MetaElement[] lockedObjects)
            throws ElementUndecryptableException, NoClearanceAnchorElementException,
            NullKeyElementException, TransactionExecutionException {
        // Without signature4, the default access check applies. With it, the acknowledgement is
        // built from the group's signing key and key together with signature4.
        if (this.signature4 == null) {
            return super.verifyAccess(elements, lockedObjects);
        } else {
            GroupElement group = (GroupElement) elements[0];
            return new SignedAckMessage(new DeferredSignedMessage(group.getSigningKey(), group.getKey(), this.signature4));
        }
    }

    @Override
    public short getType() {
        return 172;
    }

    //@formatter:off

    /* ------------- Marshalling ------------- */

    private static final int SHARED95KEYS95MESSAGE95KEY = -1420601579;
    /**
     * signature4 travels in its own block, so a reloaded transaction answers verifyAccess the same
     * way.
     */
    private static final int SIGNATURE4_KEY             = 1391929303;

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        final int bodySize = super.getSizeHint(buffer);
        byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            int blockSize = BufferCodec.readSerialized(buffer);
            int type = buffer.getInt();
            final int offs = buffer.position();
            switch (type) {
                case SHARED95KEYS95MESSAGE95KEY:
                    groupKeyInfo = (SharedKeysMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(
                            buffer);
                    break;
                case SIGNATURE4_KEY:
                    signature4 = PrivateKey.fromBuffer(buffer);
                    break;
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
        if (groupKeyInfo != null) {
            counter++;
            pos = reserveLengthField(buffer, SHARED95KEYS95MESSAGE95KEY);
            groupKeyInfo.toBytes(buffer);
            patchLength(buffer, pos);
        }
        if (signature4 != null) {
            counter++;
            pos = reserveLengthField(buffer, SIGNATURE4_KEY);
            signature4.toBytes(buffer);
            patchLength(buffer, pos);
        }
        writeBlocks(buffer, counter, blocksPosition, bodySize);
        return bodySize + 1;
    }
    // ---------------- end marshall
}//@formatter:on
