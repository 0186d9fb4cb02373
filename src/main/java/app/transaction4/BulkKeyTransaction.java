/*
 * A transaction that rebuilds one element's key access: perform drops every type in typeGroupH
 * from its access list, then creates a ThumbnailElement for each supplied key blob, adds that
 * thumbnail's key to the access list and registers the thumbnail with the transaction's elements.
 * It finishes by setting the element's sharing from anchor. A DeletedElementHandler joins the
 * inherited target finders, and ToggleTransaction reuses this whole flow.
 */
package app.transaction4;

import app.element.Element;
import app.element2.ThumbnailElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.tools.BufferCodec;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BulkKeyTransaction extends AbstractTransaction {

    private ElementLink anchor = null;

    ArrayList elements;

    private byte[][] keyBlobs;

    /**
     * Salt per blob, matched by index, so it must be at least as long as keyBlobs up to the last
     * non-null blob.
     */
    byte[] keySalts;

    public BulkKeyTransaction(Element element, byte[][] keyBlobs, byte[] keySalts) {
        super(element);
        this.keyBlobs = keyBlobs;
        this.keySalts = keySalts;
    }

    @Override
    protected void addTargetFinders(ArrayList list) {
        super.addTargetFinders(list);
        list.add(new DeletedElementHandler(this));
    }

    /**
     * Copies the collected keys into an array, or returns null when none were collected.
     */
    @Override
    public ElementKey[] getExtraKeys() {
        return (this.elements.isEmpty()) ? null : ((ElementKey[]) this.elements
                .toArray(new ElementKey[this.elements.size()]));
    }

    @Override
    protected void perform(TransactionElements txElements) {
        Element element = (Element) txElements.getOwnElements()[0];
        byte[] typeGroupH;
        int length = (typeGroupH = ElementTypeGroups.typeGroupH).length;
        // Each access type in typeGroupH is removed before any thumbnail key is added below.
        for (int i = 0; i < length; i++) {
            byte type = typeGroupH[i];
            element.getAccessList().removeType(type);
        }
        if (this.keyBlobs != null) {
            for (int i = 0; i < this.keyBlobs.length; i++) {
                // Null blobs are skipped but still use up their index: blobs {a, null, c} create
                // two thumbnails, salted with keySalts[0] and keySalts[2].
                if (this.keyBlobs[i] != null) {
                    ThumbnailElement thumbnailElement = new ThumbnailElement(element, this.keyBlobs[i],
                            this.keySalts[i]);
                    element.getAccessList().addKey(thumbnailElement.getKey());
                    // Adding the thumbnail to txElements keeps it with the elements this
                    // transaction creates.
                    txElements.addElement(thumbnailElement);
                }
            }
        }
        element.setSharing(this.anchor);
    }

    @Override
    public short getType() {
        return 0x77;
    }

    public BulkKeyTransaction() {
        super();
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            int fieldType = BufferCodec.readSerialized(buffer);
            int fieldId = buffer.getInt();
            int position = buffer.position();
            this.addBlock(buffer, fieldType, fieldId, size);
            this.readBlock(buffer, position, fieldType, fieldId);
        }
        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        int countPosition = this.reserveByte(buffer);
        byte count = 0;
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

}
