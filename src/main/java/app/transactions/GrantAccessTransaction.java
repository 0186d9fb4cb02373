/*
 * Applies an access modifier to a set of elements and reports the change to the server as a list
 * request; isTransactional returns false. addTargetFinders adds one AllTargetFinder per key.
 * perform stores each element's sharing in accessList and fills accessData with a file list or a
 * key collector, depending on whether the element is publishable after the change. dispatch sends
 * accessType, accessList and accessData together with the session signature. getBodySize writes
 * all three fields as blocks, and getSizeHint reads them back.
 */
package app.transactions;

import app.element.Element;
import app.element2.ScoreEntry;
import app.logging.ErrorReporter;
import app.messages2.BaseMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionData;
import app.transaction3.TransactionElements;
import files.FileListMessage;
import files.KeyCollector;
import meta.element.MetaElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GrantAccessTransaction extends AbstractTransaction {

    private ArrayList keys;
    /**
     * Package-visible, unlike the other fields; addModifier applies it to each element, dispatch
     * sends it, and it is serialised as BLOCK_ACCESS_TYPE.
     */
    ScoreEntry accessType;
    /**
     * ElementLink values from createSharing, one per own element in order; null until perform runs
     * or the block is read.
     */
    private ArrayList accessList;
    /**
     * A FileListMessage or a KeyCollector, created by perform the first time one is needed; it is
     * also the value returned by getCacheHook.
     */
    private BaseMessage accessData;

    /**
     * The keys are read as the transaction's own elements, where each finder starts its walk.
     */
    public GrantAccessTransaction(ElementKey subscriber, ScoreEntry accessType, ArrayList keys) {

        // keys goes to super as an array and is also kept as the list that addTargetFinders walks.
        super(subscriber, (ElementKey[]) keys.toArray(new ElementKey[keys.size()]));
        this.keys = keys;
        this.accessType = accessType;
    }

    @Override
    protected void addTargetFinders(ArrayList finders) {

        super.addTargetFinders(finders);
        for(int i = 0; i < keys.size(); i++) {
            // Finders are added in the order of keys.
            finders.add(new AllTargetFinder(this, (ElementKey) keys.get(i), true, ElementTypeGroups.typeGroupD));
        }
    }

    @Override
    protected BaseMessage getCacheHook() {

        return accessData;
    }

    @Override
    public boolean isTransactional() {

        return false;
    }

    @Override
    protected void perform(TransactionElements transactionElements) {

        for(MetaElement element : transactionElements.getOwnElements()) {
            Element local = (Element) element;

            if(accessList == null) accessList = new ArrayList();
            accessList.add(local.createSharing());
            // wasPublic is read before addModifier, so the same publicFlag is tested against the
            // element before and after the change.
            boolean publicFlag = local.isPublic();
            boolean wasPublic = local.canPublish(publicFlag);
            local.addModifier(accessType);

            // Elements publishable after the change go into a file list typed by accessType.
            // Elements that were publishable and no longer are have their sharing collected.
            if(local.canPublish(publicFlag)) {
                // Created lazily. If no element is or was publishable, it stays null and no
                // BLOCK_LIST is written.
                if(accessData == null) accessData = new FileListMessage(accessType.getType());
                ((FileListMessage) accessData).addFile(local);
            } else if(wasPublic) {
                if(accessData == null) accessData = new KeyCollector(true);
                ((KeyCollector) accessData).collect(local.getSharing());
            }
        }
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] elements) {
        
        // No write access type is demanded for any of the elements.
        return new EWriteAccessType[0];
    }

    @Override
    protected void dispatch(ServerCommandApi server, LinkCallback callback) {

        try {
            // The server's reply reaches the caller through ForwardingCallback as onLinked. The
            // request is signed by the user logged in.
            StoredTransaction dataSet = getDataSet();
            TransactionData transactionData = new TransactionData(dataSet);
            ForwardingCallback listCallback = new ForwardingCallback(this, callback);
            server.sendListRequest(
                    listCallback,
                    transactionData,
                    accessType,
                    (ElementLink[]) accessList.toArray(new ElementLink[accessList.size()]),
                    getCacheHook(),
                    ServiceLocator.getSessionContext().getSignature()
                    );
        } catch (RuntimeException rx) {
            // A RuntimeException raised while building or sending the request is reported and
            // given to callback as onRemoteException, the same path a server failure takes.
            ErrorReporter.reportError(rx);
            callback.onRemoteException(new RemoteException(rx));
        }
    }

    // ---------- rpc implementation code: ----------

    @Override
    public short getType() {
        return 198;
    }

    public GrantAccessTransaction() {
        // required
    }

    // ---------- serialisation code: ----------

    /* block codes: */
    private static final int BLOCK_ACCESS_TYPE = 3145580;
    private static final int BLOCK_LIST = -1420601579;
    private static final int BLOCK_ACCESS_LIST = 102977465;

    @Override
    public int getSizeHint(ByteBuffer buf) {
        int result = super.getSizeHint(buf);
        byte blocks = buf.get();
        while(blocks-- > 0) {
            int serializerId = BufferCodec.readSerialized(buf);
            int code = buf.getInt();
            int dpos = buf.position();
            // Blocks are matched by code, so their order on the wire does not matter; unknown
            // codes go to addBlock along with the parent's result.
            switch(code) {
                case BLOCK_ACCESS_TYPE:
                    accessType = ScoreEntry.read(buf);
                    break;
                case BLOCK_LIST:
                    // The list block holds a serialised message, read back through the shared
                    // serialisation manager and cast to BaseMessage.
                    accessData = (BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
                    break;
                case BLOCK_ACCESS_LIST:
                    int count = BufferCodec.readCompactInt(buf);
                    accessList = new ArrayList();
                    while(count-- > 0) {
                        ElementLink entry = ElementLink.read(buf);
                        accessList.add(entry);
                    }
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
        // Each non-null field becomes one block inside a reserved length field, which patchLength
        // fills once the content is written; patches counts the blocks, at most three here.
        if(accessData != null) {
            patches++;
            int pos = reserveLengthField(out, BLOCK_LIST);
            accessData.toBytes(out);
            patchLength(out, pos);
        }
        if(accessType != null) {
            patches++;
            int pos = reserveLengthField(out, BLOCK_ACCESS_TYPE);
            accessType.toBytes(out);
            patchLength(out, pos);
        }
        if(accessList != null) {
            patches++;
            int pos = reserveLengthField(out, BLOCK_ACCESS_LIST);
            int count = accessList.size();
            BufferCodec.putVarInt(count, out);
            for(Object anAccessList : accessList) {
                ((ElementLink)anAccessList).toBytes(out);
                count--;
            }
            // Checks that the count written matches the links written.
            assert !(count != 0);
            patchLength(out, pos);
        }
        writeBlocks(out, patches, patch, result);
        return 1 + result;
    }
}
