/*
 * A transaction whose work happens after commit rather than in perform: onCommit looks the file
 * element up by key in the element cache, posts the optional folder entry's links to the file's
 * subscriber, and runs the session transaction helper's analysis on the file's meta and content.
 * An IOException from the analysis is handed to the scheduler for a later retry instead of failing
 * the commit, while an ElementException is logged as a warning. A ReadTargetFinder joins the
 * inherited target finders, and key and extra are the two fields written to the wire.
 */
package app.transaction4;

import app.cache3.CacheContents;
import app.element.AccessRecord;
import app.element.FileElement;
import app.element.FolderEntry;
import app.posting.ElementTasks;
import app.scheduling.Scheduler;
import app.transaction3.TransactionElements;
import app.transfer.Content;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReloadTransaction extends AbstractTransaction {

    /**
     * Key of the file element looked up in onCommit; read from and written to the buffer under its
     * own field id.
     */
    private KeyKey key;

    /**
     * Optional entry whose links are posted on commit; null skips posting and writes no field.
     */
    private FolderEntry extra;

    ArrayList targetKeys;

    public ReloadTransaction() {
    }

    @Override
    protected void addTargetFinders(ArrayList list) {
        super.addTargetFinders(list);
        list.add(new ReadTargetFinder(this));
    }

    @Override
    public ElementKey[] getExtraKeys() {
        return (this.targetKeys != null && !this.targetKeys.isEmpty()) ? ((ElementKey[]) this.targetKeys
                .toArray(new ElementKey[this.targetKeys.size()])) : null;
    }

    /**
     * Not expected to run; with assertions enabled any call fails.
     */
    @Override
    protected void perform(TransactionElements elements) {
        assert false;
    }

    @Override
    protected void onCommit(CacheContents contents, IdentityRelationMessage msg) {
        // The superclass commit handling runs before the file is looked up.
        super.onCommit(contents, msg);
        try {
            // lets the InterruptedException catch below compile
            if (false) {
                throw (InterruptedException) null;
            }
            FileElement fileElement = (FileElement) ServiceLocator.getElementCache()
                    .findElement(this.key);
            if (this.extra != null) {
                ElementTasks.postLinks(fileElement.getSubscriber(), this.extra);
            }
            // The meta returned for true also supplies the access value used to fetch the content
            // for the analysis.
            AccessRecord publicMeta = fileElement.getMeta(true);
            Content content = ServiceLocator.getContentService().getContent(publicMeta.getAccess());
            try {
                ServiceLocator.getSession().getTransactionHelper().analyzeElementWith(fileElement, publicMeta, content, true);
            } catch (final IOException e) {
                // The retry is a RetryRunnable scheduled after 30000 ms, that is 30 seconds,
                // carrying the same element, meta and content.
                Scheduler.schedulePatient(30000L, new RetryRunnable(this, fileElement, publicMeta,
                        content));
            }
        } catch (ElementException e) {
            Logger.getLogger(ReloadTransaction.class.getName()).log(Level.WARNING,
                    "Element lookup or meta access failed during commit", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public short getType() {
        return 0xa4;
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
            case -855019709:
                this.key = KeyKey.createFromData(buffer);
                break;
            case -982450881:
                this.extra = FolderEntry.readEntry(buffer);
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
        // Both fields are optional: with key set and extra null the count is 1, with both set it
        // is 2.
        if (this.key != null) {
            count++;
            int fieldPosition = this.reserveLengthField(buffer, -855019709);
            this.key.toBytes(buffer);
            this.patchLength(buffer, fieldPosition);
        }
        if (this.extra != null) {
            count++;
            int fieldPosition = this.reserveLengthField(buffer, -982450881);
            this.extra.toBytes(buffer);
            this.patchLength(buffer, fieldPosition);
        }
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

}
