/*
 * A non-transactional variant of BulkKeyTransaction that sends its result to the server as a lock
 * request. It inherits perform, so the thumbnails created there are read back in dispatch from the
 * stored data set's created elements. Its one own field, enabled, picks how the request is signed
 * and is always serialized, and writing requires COMMENT access.
 */
package app.transaction4;

import app.element.Element;
import app.element2.ThumbnailElement;
import app.permission.SignedResult;
import app.protocol.SignedMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.cache3.CacheEntry;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import meta.element.MetaElement;
import services.ServiceLocator;

import java.nio.ByteBuffer;

public class ToggleTransaction extends BulkKeyTransaction {

    private boolean enabled;

    public ToggleTransaction() {
        super();
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] changedElements) {
        return new EWriteAccessType[] { EWriteAccessType.COMMENT };
    }

    @Override
    public void dispatch(ServerCommandApi commandAbstract, LinkCallback linkCallback)
            throws ElementUndecryptableException, NoClearanceAnchorElementException,
            NullKeyElementException, TransactionExecutionException {
        // Only the first updated element and the first stamp are used, and that element must be an
        // Element.
        StoredTransaction datasetResult = this.getDataSet();
        MetaElement[] updatedElements = datasetResult.getUpdatedElements();
        CacheEntry cacheEntry = datasetResult.getStamps()[0];
        Element element = (Element) updatedElements[0];
        MetaElement[] createdElements = datasetResult.getCreatedElements();
        ThumbnailElement[] thumbnails = new ThumbnailElement[createdElements.length];
        // Every created element must be a ThumbnailElement, or the cast throws ClassCastException.
        for (int i = 0; i < thumbnails.length; i++) {
            thumbnails[i] = (ThumbnailElement) createdElements[i];
        }
        // When enabled, the session signature is wrapped directly; otherwise verifyAccess builds
        // the message from the updated elements with no created elements, and that message's
        // signature is sent alongside it.
        SignedMessage signedMessage = this.enabled ? new SignedResult(
                ServiceLocator.getSessionContext().getSignature()) : this.verifyAccess(updatedElements,
                (MetaElement[]) null);
        commandAbstract.sendLockRequest(new ForwardingCallback(this, linkCallback),
                element.createSharing(), cacheEntry, thumbnails, signedMessage,
                signedMessage.getSignature());
    }

    @Override
    public short getType() {
        return 0xa2;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            int fieldType = BufferCodec.readSerialized(buffer);
            int fieldId = buffer.getInt();
            int position = buffer.position();
            switch (fieldId) {
            // A buffer without this field leaves enabled at its default false.
            case 92668751:
                this.enabled = BufferCodec.readBoolean(buffer);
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
        // Count starts at 1 because enabled is written whatever its value.
        byte count = 1;
        int fieldPosition = this.reserveLengthField(buffer, 92668751);
        BufferCodec.putBoolean(this.enabled, buffer);
        this.patchLength(buffer, fieldPosition);
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

}
