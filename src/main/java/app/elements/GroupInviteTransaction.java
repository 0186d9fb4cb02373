/*
 * Records the session user's membership in a group. perform stores a fresh access record for the
 * group and drops the group's pending key and invitations. On a first membership it also builds an
 * ElementRelation, which getCommitHook hands over inside a KeyRelationsMessage.
 * MissingElementRelationFinder, added as a target finder, is given the group and member keys.
 * onCommit evicts the cached group key and, for public groups, enlists a
 * RelationRefreshTransaction. Only relationState and groupKey are marshalled.
 */
package app.elements;

import app.access2.ElementAccessRecord;
import app.access2.GroupElement;
import app.access2.PageIndex;
import app.cache3.CacheContents;
import app.element.UserElement;
import app.messages2.KeyRelationsMessage;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.InvalidRelationUpdateException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Adds a group to the user's members and, for a new membership, records the resulting relation.
 */
public class GroupInviteTransaction extends AbstractTransaction {
    ElementKey groupKey, memberKey;
    String message;
    boolean notify;
    private KeyRelationsMessage relationState;

    public GroupInviteTransaction(ElementKey groupKey, ElementKey memberKey, String message,
                                  boolean notify) {
        // Targets the session context. relationState is created only on this path, so the
        // three-argument constructor alone yields a transaction that records no relation.
        this(ServiceLocator.getSessionContext(), groupKey, memberKey);
        this.message = message;
        this.notify = notify;
        this.relationState = new KeyRelationsMessage(getKey2());
    }

    public GroupInviteTransaction(app.element.GroupElement target, ElementKey groupKey, ElementKey memberKey) {
        super(target);
        this.groupKey = groupKey;
        this.memberKey = memberKey;
    }

    @Override
    protected void addTargetFinders(ArrayList resolvers) {
        super.addTargetFinders(resolvers);
        resolvers.add(new MissingElementRelationFinder(this, groupKey, memberKey));
    }

    @Override
    protected void perform(TransactionElements elements)
            throws TransactionSilentAbortException {
        app.element.GroupElement user = (app.element.GroupElement) elements.getOwnElements()[0];
        // The element reached through the group and member keys serves as the page index of the
        // new access record.
        PageIndex group = (PageIndex) user.getCryptoContext().getByKeys(groupKey, memberKey);
        GroupElement owner;
        ElementAccessRecord record, oldRecord;
        try {
            // getByKeys throws ElementUndecryptableException without declaring it.
            if (false) {
                throw (ElementUndecryptableException) null;
            }
            owner = (GroupElement) user.getCryptoContext().getByKeys(groupKey, groupKey);
        } catch (ElementUndecryptableException e) {
            // An undecryptable owner is still used: the exception carries the element, which is
            // taken as is.
            owner = (GroupElement) e.getElement();
        }
        record = new ElementAccessRecord(user, owner, group);
        // The previous record is read before addMember replaces it, so the two can be compared
        // below.
        oldRecord = user.getMember(groupKey);
        user.addMember(groupKey, record);
        user.getAccessList().removeKey(groupKey);
        user.removeInvitations(groupKey);
        // A missing previous record means a new membership, the only case that creates a relation;
        // a previous record equal to the new one means nothing changed, and the run is abandoned
        // silently.
        if (oldRecord == null) {
            try {
                if (relationState != null) {
                    // The relation links the target to the group for the user's subscriber. It is
                    // marked wanted with the message and connected, and it is confirmed only when
                    // notify is set.
                    ElementRelation newLink = new ElementRelation(getTargetKey(), groupKey, user.getSubscriber());
                    newLink.updateWants(user.getSubscriber(), message, null);
                    newLink.connect2(user.getSubscriber(), null);
                    if (notify) {
                        newLink.confirm2(user.getSubscriber(), message);
                    }
                    relationState.addRelation(newLink);
                }
            } catch (InvalidRelationUpdateException e) {
                // A rejected relation update is rethrown unchecked, since perform declares only
                // the silent abort.
                throw new ApplicationRuntimeException(e);
            }
        } else if (oldRecord.sameAs(record)) {
            throw new TransactionSilentAbortException();
        }
    }

    @Override
    public void onCommit(CacheContents updatedContents, IdentityRelationMessage identityMessage) {
        super.onCommit(updatedContents, identityMessage);
        if (groupKey != null) {
            // The cached entry for the group key is evicted once the commit has gone through.
            ServiceLocator.getElementServer().evict(new KeyKey(groupKey));
            // Public groups also get their relations refreshed in a follow-up transaction; if
            // building it fails, the failure is ignored and onCommit still completes.
            if (groupKey.isPublicGroup()) {
                try {
                    // the calls below throw ElementException without declaring it
                    if (false) {
                        throw (ElementException) null;
                    }
                    app.element.GroupElement userGroup = ServiceLocator.getSessionContext();
                    UserElement user = userGroup.getOwner();
                    RelationRefreshTransaction refresh = new RelationRefreshTransaction(userGroup, user);
                    refresh.enlist();
                } catch (ElementException e) {
                    // too bad
                }
            }
        }
    }

    @Override
    protected KeyRelationsMessage getCommitHook() {
        return relationState;
    }

    //@formatter:off

    /* ------------- Marshalling ------------- */

    @Override
    public short getType() {
        return 171;
    }

    public GroupInviteTransaction() {
    }

    private static final int SHARED95KEYS95MESSAGE95KEY              = -1420601579;
    private static final int GROUP95KEY95KEY                         = 506342240;

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        final int bodySize = super.getSizeHint(buffer);
        // The body is a count byte followed by that many blocks, each a serialized size, an int
        // type and the payload. Known types fill fields, any other type is kept through addBlock,
        // and readBlock is then given the block's start offset and size.
        byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            int blockSize = BufferCodec.readSerialized(buffer);
            int type = buffer.getInt();
            final int offs = buffer.position();
            switch (type) {
                case SHARED95KEYS95MESSAGE95KEY:
                    relationState = (KeyRelationsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(
                            buffer);
                    break;
                case GROUP95KEY95KEY:
                    groupKey = ElementKey.createFromData(buffer);
                    break;
                default:
                    addBlock(buffer, blockSize, type, bodySize);
                    break;
            }
            readBlock(buffer, offs, blockSize, type);
        }
        // The extra byte is the block count read above.
        return bodySize + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        final int bodySize = super.getBodySize(buffer);
        byte counter = 0;
        // A byte is reserved for the block count, which is known only after the optional blocks
        // are written; writeBlocks receives its position to fill it in.
        int blocksPosition = reserveByte(buffer);
        int pos;

        if (relationState != null) {
            counter++;
            // reserveLengthField writes the type and leaves room for the length, which patchLength
            // fills in once the payload's end is known.
            pos = reserveLengthField(buffer, SHARED95KEYS95MESSAGE95KEY);
            relationState.toBytes(buffer);
            patchLength(buffer, pos);
        }
        if (groupKey != null) {
            counter++;
            pos = reserveLengthField(buffer, GROUP95KEY95KEY);
            groupKey.toBytes(buffer);
            patchLength(buffer, pos);
        }
        writeBlocks(buffer, counter, blocksPosition, bodySize);
        return bodySize + 1;
    }
    //@formatter:on

    // ---------------- end marshall
}
