/*
 * Updates the flags of a set of elements and gathers those that are publishable afterwards into
 * one FileListMessage. That message is returned as the cache hook and written as the only block.
 * addTargetFinders adds a FlagFilter for each key outside typeGroupF, and isTransactional returns
 * false.
 */
package app.transactions;

import app.element.Element;
import app.messages2.BaseMessage;
import app.transaction3.TransactionElements;
import files.FileListMessage;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SetPermissionsTransaction extends AbstractTransaction {

    /**
     * Package-visible; the same value is applied to every own element.
     */
    byte flags;
    private ArrayList keys;
    private FileListMessage fileList;

    /**
     * The keys are read as the transaction's own elements, where each finder starts its walk.
     */
    public SetPermissionsTransaction(ElementKey subscriber, byte flags, ArrayList keys) {

        super(subscriber, (ElementKey[]) keys.toArray(new ElementKey[keys.size()]));
        this.flags = flags;
        this.keys = keys;
    }

    @Override
    protected void addTargetFinders(ArrayList finders) {

        super.addTargetFinders(finders);
        for(int i = 0; i < keys.size(); i++) {
            // Keys in typeGroupF get no finder, but the constructor still made them own elements.
            if(!((ElementKey)keys.get(i)).isOfTypes(ElementTypeGroups.typeGroupF)) {
                finders.add(new FlagFilter(this, (ElementKey) keys.get(i), true, ElementTypeGroups.typeGroupD));
            }
        }
    }

    @Override
    protected BaseMessage getCacheHook() {

        return fileList;
    }

    @Override
    public boolean isTransactional() {

        return false;
    }

    @Override
    protected void perform(TransactionElements transactionElements) throws TransactionExecutionException {

        for(MetaElement element : transactionElements.getOwnElements()) {
            Element local = (Element) element;
            local.updateFlags(flags);
            // canPublish is tested after updateFlags, so the new flags decide whether the element
            // is listed.
            if(local.canPublish(local.isPublic())) {
                // The list is created with the flags of the first publishable element; if only the
                // second and third elements are publishable, the second one's flags type the list
                // and both are added.
                if(fileList == null) fileList = new FileListMessage(local.getFlags());
                fileList.addFile(local);
            }
        }
    }

    // ---------- rpc implementation code: ----------

    @Override
    public short getType() {
        return 158;
    }

    public SetPermissionsTransaction() {
        // required
    }

    // ---------- serialisation code: ----------

    /* block codes: */
    private static final int BLOCK_LIST = -1420601579;

    @Override
    public int getSizeHint(ByteBuffer buf) {
        int result = super.getSizeHint(buf);
        byte blocks = buf.get();
        while(blocks-- > 0) {
            int serializerId = BufferCodec.readSerialized(buf);
            int code = buf.getInt();
            int dpos = buf.position();
            switch(code) {
                // Same code value as GrantAccessTransaction's BLOCK_LIST; here the result is cast
                // to FileListMessage.
                case BLOCK_LIST:
                    fileList = (FileListMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
                    break;
                default:
                    addBlock(buf, serializerId, code, result);
            }
            readBlock(buf, dpos, serializerId, code);
        }
        return 1 + result;
    }

    @Override
    public int getBodySize(ByteBuffer out) {
        int result = super.getBodySize(out);
        byte patches = 0;
        int patch = reserveByte(out); // counter placeholder
        // With no publishable element fileList stays null and no block is written.
        if(fileList != null) {
            patches++;
            int pos = reserveLengthField(out, BLOCK_LIST);
            fileList.toBytes(out);
            patchLength(out, pos);
        }
        writeBlocks(out, patches, patch, result);
        return 1 + result;
    }
}
