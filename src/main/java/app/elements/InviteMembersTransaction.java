/*
 * Invites a user into a group: perform adds a sealed key for the target user to the writable page
 * of the group's current access list, then records a relation carrying that key and the invitation
 * message. The OwnerKeyCollector registered as a target finder supplies the target and the last
 * access-list page key on its first pass. dispatch sends the transaction normally for admins. For
 * anyone else it sends a reply request carrying the sealed key and relations, and replies come
 * back through RemoteCallbackAdapter. abortPrevious enlists an equivalent GroupInviteTransaction.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.PagedElementList;
import app.access2.SealedKey;
import app.element.UserElement;
import app.messages2.KeyRelationsMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionData;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InviteMembersTransaction extends AbstractTransaction {
    /**
     * Read by OwnerKeyCollector. target, message and notify are not serialized, so they are
     * present only on instances built with the four-argument constructor.
     */
    ElementKey target;
    String message;
    boolean notify;
    /**
     * Returned by addKey in perform and sent along with non-admin reply requests.
     */
    private SealedKey bundle;
    private KeyRelationsMessage changes;

    public InviteMembersTransaction() {
    }

    public InviteMembersTransaction(ElementKey owner, ElementKey target, String message, boolean notify) {
        // The owner key is passed as both base-constructor arguments.
        super(owner, owner);
        this.target = target;
        this.message = message;
        this.notify = notify;
    }

    @Override
    protected boolean isRetryable() {
        // Retry is allowed only when the second key equals the predefined group key constant on
        // ElementKey.
        return getKey2().equals(ElementKey.LANLADEX_GROUP);
    }

    @Override
    protected void abortPrevious(TransactionExecutionException exception) {
        (new GroupInviteTransaction(getKey2(), this.target, this.message, this.notify)).enlist();
    }

    @Override
    protected void addTargetFinders(ArrayList targetFinders) {
        super.addTargetFinders(targetFinders);
        targetFinders.add(new OwnerKeyCollector(this));
    }

    @Override
    protected boolean isTransactional() {
        return false;
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] elements) {
        return new EWriteAccessType[]{EWriteAccessType.INVITE_MEMBERS};
    }

    @Override
    protected void perform(TransactionElements data) throws ElementUndecryptableException, NullKeyElementException, TransactionExecutionException {
        try {
            GroupElement group = (GroupElement) data.getOwnElements()[0];
            // The target user is looked up with its key used for both arguments.
            UserElement target = (UserElement) group.getCryptoContext().getByKeys(this.target, this.target);
            Group current = group.getCurrentKey(true);
            PagedElementList accessList = current.getAccessList();
            // addKey receives the access list's translation of the group's read key and the notify
            // flag. Its sealed key result is kept in bundle and placed into the relation below.
            this.bundle = accessList.getOrAppendWritablePage(group, data).addKey(data, accessList, accessList.translateKey(group.getReadKey()), target, current, this.notify);

            this.changes = new KeyRelationsMessage(group.getKey());
            changes.addRelation(new ElementRelation(getTargetKey(), group.getKey(), target.getKey(), this.bundle, this.message));
        } catch (KeyVersionException e) {
            throw new TransactionExecutionException(e);
        }
    }

    @Override
    protected KeyRelationsMessage getCommitHook() {
        return this.changes;
    }

    @Override
    protected void dispatch(ServerCommandApi server, LinkCallback callback) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException, TransactionExecutionException {
        StoredTransaction tx = getDataSet();
        GroupElement originals = (GroupElement) tx.getUpdatedElements()[0];
        Group key = null;
        try {
            // If the readable element cannot be decrypted, the current key is used instead, so the
            // admin check and the signature still have a source.
            key = originals.getReadableElement();
        } catch (ElementUndecryptableException e) {
            key = originals.getCurrentKey(true);
        }
        if (key.isAdmin()) {
            super.dispatch(server, callback);
            return;
        }
        // Non-admins send a reply request instead of the normal dispatch. It carries the data set,
        // bundle, commit hook, notifications, the access check over updated and created elements,
        // and the key's signature. The reply reaches callback.onLinked through
        // RemoteCallbackAdapter.
        server.sendReplyRequest(new RemoteCallbackAdapter(this, callback), new TransactionData(tx), this.bundle, getCommitHook(), getNotifications(), verifyAccess(tx.getUpdatedElements(), tx.getCreatedElements()), key.getSignature());
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        byte fields = 0;
        // Only changes and bundle are written, each only when non-null.
        int back = reserveFieldCount(buffer);
        if (this.changes != null) {
            fields++;
            int pos = beginField(buffer, -1420601579);
            this.changes.toBytes(buffer);
            endField(buffer, pos);
        }
        if (this.bundle != null) {
            fields++;
            int pos = beginField(buffer, 3237038);
            this.bundle.toBytes(buffer);
            endField(buffer, pos);
        }
        writeFieldCount(buffer, fields, back, size);
        return size + 1;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte fields = buffer.get();
        for (int i = 0; i < fields; i++) {
            int type = BufferCodec.readSerialized(buffer);
            int id = buffer.getInt();
            int back = buffer.position();
            // Ids are matched rather than positions, so reading the bundle case first does not
            // conflict with getBodySize writing changes first.
            switch (id) {
                case 3237038:
                    this.bundle = SealedKey.readFrom(buffer);
                    break;
                case -1420601579:
                    this.changes = (KeyRelationsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                    break;
                default:
                    readUnknownField(buffer, type, id, size);
            }
            skipToFieldEnd(buffer, back, type, id);
        }
        return size + 1;
    }

    @Override
    public short getType() {
        return 175;
    }
}
