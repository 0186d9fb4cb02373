/*
 * A non-transactional rename of a link inside a container element, applied locally in perform and
 * then sent to the server by dispatch. perform derives a FileName from the requested name and the
 * container's current child list and asks the container's links to apply it to the new link's
 * element; a false result or an invalid name ends in TransactionExecutionException. dispatch reads
 * the stored data set, takes the owner group of the first updated folder, and sends the new and
 * old links with the first stamp and the session signature. A MissingElementTargetFinder on the
 * parent key, limited to typeGroupD, joins the inherited finders.
 */
package app.transaction4;

import app.element.ContainerElement;
import app.element.FolderElement2;
import app.element3.LinkEntry;
import app.access2.GroupElement;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;
import meta.element.MetaElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RenameLinkTransaction extends AbstractTransaction {

    private LinkEntry newLink;

    /**
     * Key given to the MissingElementTargetFinder.
     */
    private ElementKey parentKey;

    private LinkEntry oldLink;

    /**
     * Requested name, turned into a FileName against the sibling list in perform.
     */
    private String newName;

    public RenameLinkTransaction() {
        super();
    }

    public RenameLinkTransaction(ContainerElement container, ElementKey parentKey, LinkEntry oldLink, LinkEntry newLink, String newName) {
        super(container);
        this.parentKey = parentKey;
        this.oldLink = oldLink;
        this.newLink = newLink;
        this.newName = newName;
    }

    @Override
    protected void addTargetFinders(ArrayList list) {
        super.addTargetFinders(list);
        list.add(new MissingElementTargetFinder(this.parentKey, false, ElementTypeGroups.typeGroupD));
    }

    @Override
    protected boolean isTransactional() {
        return false;
    }

    /**
     * A new link whose element's parent equals getTargetKey() needs no write access; any other
     * parent makes the check demand FULL.
     */
    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] changedElements) {
        return this.newLink.getElement().getParent().equals(this.getTargetKey()) ? new EWriteAccessType[0]
                : new EWriteAccessType[] { EWriteAccessType.FULL };
    }

    @Override
    protected void perform(TransactionElements elements) throws TransactionExecutionException {
        ContainerElement containerElement = (ContainerElement) elements.getOwnElements()[0];
        try {
            boolean flag = false;
            // Without a links structure flag stays false and the rename fails below.
            if (containerElement.getLinks() != null) {
                ArrayList arrayList = containerElement.listChildInfo();
                // The FileName is built against the existing child names, and the assertion checks
                // that the element's payload equals it after setRights.
                FileName fileName = new FileName(this.newName, arrayList);
                flag = containerElement.getLinks().setRights(this.newLink.getElement(), fileName);
                assert this.newLink.getElement().getPayload().equals(fileName);
            }
            if (!flag) {
                throw new TransactionExecutionException("Link could not be renamed");
            }
        } catch (InvalidFileNameException e) {
            throw new TransactionExecutionException("Link could not be renamed");
        }
    }

    /**
     * Exceptions are handled in two layers: NotLoggedInException passes through unchanged, any
     * other ElementException is wrapped in ApplicationRuntimeException, and the outer catch
     * rethrows whatever escapes through sneakyThrow so no checked exception has to be declared.
     */
    @Override
    public void dispatch(ServerCommandApi commandAbstract, LinkCallback linkCallback) {
        try {
            try {
                // lets the NotLoggedInException catch below compile
                if (false) {
                    throw (NotLoggedInException) null;
                }
                StoredTransaction datasetResult = this.getDataSet();
                // Assumes the first updated element is a FolderElement2 whose owner is a
                // GroupElement; otherwise the ClassCastException leaves through the outer catch.
                FolderElement2 folderElement = (FolderElement2) datasetResult.getUpdatedElements()[0];
                GroupElement groupElement = (GroupElement) folderElement.getOwner();
                commandAbstract.sendUpdateRequest(
                        new ResultCallback2(this, linkCallback), groupElement.getKey(),
                        datasetResult.getStamps()[0], this.newLink, this.oldLink, 0,
                        ServiceLocator.getSessionContext().getSignature());
            } catch (NotLoggedInException notLoggedInException) {
                throw notLoggedInException;
            } catch (ElementException e) {
                throw new ApplicationRuntimeException(e);
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public short getType() {
        return 129;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            int fieldType = BufferCodec.readSerialized(buffer);
            int fieldId = buffer.getInt();
            int position = buffer.position();
            // Only the two links have their own cases; every other id goes to addBlock.
            switch (fieldId) {
            case -1379637567:
                this.oldLink = LinkEntry.read(buffer);
                break;
            case 3321850:
                this.newLink = LinkEntry.read(buffer);
                break;
            default:
                this.addBlock(buffer, fieldType, fieldId, size);
            }
            this.readBlock(buffer, position, fieldType, fieldId);
        }
        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        int countPosition = this.reserveByte(buffer);
        byte count = 0;
        // Each link is written only when set, so count ranges from 0 to 2 before writeBlocks.
        if (this.newLink != null) {
            count++;
            int fieldPosition = this.reserveLengthField(buffer, 3321850);
            this.newLink.toBytes(buffer);
            this.patchLength(buffer, fieldPosition);
        }
        if (this.oldLink != null) {
            count++;
            int fieldPosition = this.reserveLengthField(buffer, -1379637567);
            this.oldLink.toBytes(buffer);
            this.patchLength(buffer, fieldPosition);
        }
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged, and
        // the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
