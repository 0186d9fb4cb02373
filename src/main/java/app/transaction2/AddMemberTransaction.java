/*
 * Transaction that adds a user to a group's pending members; it needs no write-access types and
 * does not run transactionally. perform applies the change to the first own element. dispatch asks
 * the server to resume the group using the stored data set. getSizeHint and getBodySize read and
 * write a serialized body that has no field IDs of its own.
 */
package app.transaction2;

import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.UserAlreadyMemberException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import app.access2.Group2;
import transaction3.AbstractTransaction;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import app.cache3.CacheEntry;
import meta.element.MetaElement;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;

import java.nio.ByteBuffer;

public class AddMemberTransaction extends AbstractTransaction {

    private ElementKey user;

    public AddMemberTransaction() {
    }

    public AddMemberTransaction (final Group2 group, final ElementKey user) {
        super (group);
        this.user = user;
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes (final MetaElement[] targetElements) {return new EWriteAccessType[0];}

    @Override
    protected boolean isTransactional() {return false;}

    @Override
    protected void perform (final TransactionElements transactionElements) throws TransactionExecutionException {
        // The first own element must be the group. A user who is already a member raises
        // UserAlreadyMemberException, which is rethrown so the transaction fails.
        try {
            ((Group2) transactionElements.getOwnElements()[0]).addPending (this.user);
        } catch (final UserAlreadyMemberException e) {throw new TransactionExecutionException (e);}
    }

    @Override
    public void dispatch (final ServerCommandApi serverApi, final LinkCallback linkCallback) {
        // Uses the first updated element and the first stamp of the stored data set, so both must
        // hold at least one entry.
        final StoredTransaction details = this.getDataSet();
        final Group2 group = (Group2) details.getUpdatedElements()[0];
        final CacheEntry stamp = details.getStamps()[0];

        // GroupCallback gets this transaction and the link callback; the request carries the group
        // key, the stamp and the current user's signature.
        serverApi.sendResumeRequest (new GroupCallback (this, linkCallback), group.getGroupKey(), stamp, group.getCurrentUser().getSignature());
    }

    @Override
    public short getType() {return 139;}

    @Override
    public int getSizeHint (final ByteBuffer buffer) {
        int size = super.getSizeHint (buffer);
        // The field count is a signed byte, so a count above 127 reads as negative and the loop is
        // skipped.
        final byte fieldCount = buffer.get();
        for (int i = 0; i < fieldCount; ++i) {
            final int blockSize = BufferCodec.readLength (buffer);
            final int fieldID = buffer.getInt();
            final int blockStart = buffer.position();
            // No field ID is recognized here, so every block goes to addBlock before readBlock.
            this.addBlock (buffer, blockSize, fieldID, size);
            this.readBlock (buffer, blockStart, blockSize, fieldID);
        }
        // Adds one byte for the field count; a base hint of 20 gives 21.
        return size + 1;
    }

    @Override
    public int getBodySize (final ByteBuffer buffer) {
        int size = super.getBodySize (buffer);
        final byte fieldCount = 0;
        final int fieldCountPos = this.reserveByte (buffer);
        // Writes a field count of zero for this class's own fields; writeBlocks receives the
        // reserved position and the base size.
        this.writeBlocks (buffer, fieldCount, fieldCountPos, size);
        return size + 1;
    }

}
