/*
 * Creates a Machine for a local file inside a FolderElement2 and links it into the folder under a
 * name made unique among the folder's children. The constructor makes the folder an own element,
 * adding the subscriber key as a second one when the folder key is not an identity type. perform
 * mirrors that choice to find the owning UserElement. The machine's group key pair is then kept
 * for getCreatedKey.
 */
package app.transactions;

import app.element.FolderElement2;
import app.element.Machine;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import preferences.Settings;
import transaction3.AbstractTransaction;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CreateFileTransaction extends AbstractTransaction {

    private NodeName name;
    private File file;
    private KeyKey createdKey;

    public CreateFileTransaction(FolderElement2 folder, File file, NodeName name) {

        // Example: an identity-type folder key gives own elements {folder}, and perform uses the
        // folder itself as the owner; any other key gives {folder, subscriber}, and perform uses
        // the subscriber as the owner.
        super(
                folder.getSubscriber(),
                folder.getKey().isIdentityType()
                ? new ElementKey[] {folder.getKey()}
                : new ElementKey[] {folder.getKey(), folder.getSubscriber()}
        );
        this.name = name;
        this.file = file;
    }

    @Override
    protected void perform(TransactionElements transactionElements) throws TransactionExecutionException {

        final FolderElement2 parent = (FolderElement2) transactionElements.getOwnElements()[0];
        UserElement owner = parent.getKey().isIdentityType() ? (UserElement) parent : (UserElement) transactionElements.getOwnElements()[1];
        ArrayList existing = parent.listChildInfo();
        // The unique name replaces the field, so a later run of perform starts from this adjusted
        // name rather than the one passed in.
        name = name.makeUnique(existing);
        try {
            // lets the IOException catch below compile; it is thrown without being declared
            if (false) {
                throw (IOException) null;
            }
            // The Machine gets the default key pair from Settings and the transaction elements; it
            // is added to those elements before the folder receives the sorted reference to it.
            Machine machine = new Machine(owner, parent, Settings.getInstance().getDefaultKeyPair(), file, name, transactionElements);
            machine.updateParentRef(getOwner2(), getTargetKey(), ClockSync.getTimeMillis());
            transactionElements.addElement(machine);
            // insertSorted receives the same existing list that makeUnique checked, so the new
            // reference is placed among the children read at the start of perform.
            parent.insertSorted(new KeyedRef(name, machine.getKey()), existing);
            createdKey = machine.getGroupKeyPair();

        } catch (IOException e) {
            throw new TransactionExecutionException(e);
        }
    }

    /**
     * Null until perform has run; an instance built with the no-arg constructor and filled by
     * getSizeHint leaves it unset, since no block carries it.
     */
    public KeyKey getCreatedKey() {

        return createdKey;
    }

    // ---------- rpc implementation code: ----------

    @Override
    public short getType() {
        return 134;
    }

    public CreateFileTransaction() {

        // required
    }

    // ---------- serialisation code: ----------

    @Override
    public int getSizeHint(ByteBuffer in) {
        int result = super.getSizeHint(in);
        byte blocks = in.get();
        while(blocks-- > 0) {
            int serializerId = BufferCodec.readSerialized(in);
            int code = in.getInt();
            int dpos = in.position();
            addBlock(in, serializerId, code, result);
            readBlock(in, dpos, serializerId, code);
        }
        return 1 + result;
    }

    @Override
    public int getBodySize(ByteBuffer out) {
        int result = super.getBodySize(out);
        byte patches = 0;
        int patch = reserveByte(out);
        writeBlocks(out, patches, patch, result);
        return 1 + result;
    }
}
