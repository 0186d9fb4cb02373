/*
 * Describes a confirm-members transaction that applies nothing locally and forwards to the server
 * only when the group's readable element reports admin rights. Its commit hook is the relations
 * message read back from a serialized body. getSizeHint reads the id-tagged fields and getBodySize
 * writes them in the same form, so the two must keep their ids in step. dispatch runs the admin
 * check before handing over to the base class.
 */
package app.elements;

import app.access2.GroupElement;
import app.messages2.KeyRelationsMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class ConfirmMembersTransaction extends AbstractTransaction {
    /**
     * In this class it is assigned only in getSizeHint, so a freshly built instance returns null
     * from getCommitHook.
     */
    private KeyRelationsMessage changes;
    private ElementKey subjectKey;
    private ElementKey targetKey;

    @Override
    protected boolean isTransactional() {
        return false;
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] elements) {
        // The elements argument is not consulted; every call demands just the CONFIRM_MEMBERS
        // access type.
        return new EWriteAccessType[] { EWriteAccessType.CONFIRM_MEMBERS };
    }

    @Override
    protected void perform(TransactionElements data) throws TransactionSilentAbortException {
        // Nothing is applied locally; the transaction is always aborted silently.
        throw new TransactionSilentAbortException();
    }

    @Override
    protected KeyRelationsMessage getCommitHook() {
        return changes;
    }

    @Override
    protected void dispatch(ServerCommandApi server, LinkCallback callback) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException, TransactionExecutionException {
        StoredTransaction tx = getDataSet();
        // Assumes at least one updated element whose owner is an app.access2 GroupElement;
        // otherwise the indexing or the cast throws.
        GroupElement group = (GroupElement) tx.getUpdatedElements()[0].getOwner();
        // A non-admin gets a RemoteException wrapping a silent abort through the callback, and the
        // early return means super.dispatch never sends anything for it.
        if (!group.getReadableElement().isAdmin()) {
            callback.onRemoteException(new RemoteException(new TransactionSilentAbortException()));
            return;
        }
        super.dispatch(server, callback);
    }

    @Override
    public short getType() {
        return 176;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        // The field count is a single signed byte; each field then carries a serialized type, an
        // int id and its payload.
        byte fields = buffer.get();
        for (int i = 0; i < fields; i++) {
            int type = BufferCodec.readSerialized(buffer);
            int id = buffer.getInt();
            // back marks where the payload starts and is passed to skipToFieldEnd together with
            // type and id.
            int back = buffer.position();
            // Fields are matched by id, not by position, so their order in the buffer does not
            // matter; unrecognised ids go to readUnknownField.
            switch (id) {
                case -1420601579:
                    changes = (KeyRelationsMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                    break;
                case 939877134:
                    subjectKey = ElementKey.createFromData(buffer);
                    break;
                case 1376864777:
                    targetKey = ElementKey.createFromData(buffer);
                    break;
                default:
                    readUnknownField(buffer, type, id, size);
            }
            skipToFieldEnd(buffer, back, type, id);
        }
        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        byte fields = 0;
        // Only non-null fields are written and counted, and writeFieldCount puts the count at the
        // reserved position once all are known. For example, with changes and targetKey set but
        // subjectKey null, the count written is 2.
        int back = reserveFieldCount(buffer);
        if (changes != null) {
            fields++;
            int pos = beginField(buffer, -1420601579);
            changes.toBytes(buffer);
            endField(buffer, pos);
        }
        if (subjectKey != null) {
            fields++;
            int pos = beginField(buffer, 939877134);
            subjectKey.toBytes(buffer);
            endField(buffer, pos);
        }
        if (targetKey != null) {
            fields++;
            int pos = beginField(buffer, 1376864777);
            targetKey.toBytes(buffer);
            endField(buffer, pos);
        }
        writeFieldCount(buffer, fields, back, size);
        return size + 1;
    }
}
