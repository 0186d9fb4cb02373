/*
 * A retryable transaction that removes a list of records from a file element, passing a
 * ShareRequest along to removeRecords. The public constructor creates the share request with new
 * ShareRequest(false); the no-argument constructor leaves it null until getSizeHint reads it from
 * a buffer. An OwnerClearanceFinder joins the inherited target finders, and getExtraKeys exposes
 * targetKeys when any are present. The share request is the only field this class serializes
 * itself.
 */
package app.transaction4;

import app.element.FileElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import files.ShareRequest;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ListTransaction extends AbstractTransaction {

    /**
     * Records handed to removeRecords in perform.
     */
    ArrayList items;

    private ShareRequest shareRequest;

    ArrayList targetKeys;

    boolean flag;

    public ListTransaction(FileElement fileElement, ArrayList list) {
        super(fileElement);
        this.items = list;
        this.shareRequest = new ShareRequest(false);
    }

    @Override
    protected boolean isRetryable() {
        return true;
    }

    @Override
    protected void addTargetFinders(ArrayList list) {
        super.addTargetFinders(list);
        list.add(new OwnerClearanceFinder(this));
    }

    /**
     * Null and empty targetKeys both give null, never an empty array.
     */
    @Override
    public ElementKey[] getExtraKeys() {
        return (this.targetKeys != null && !this.targetKeys.isEmpty()) ? ((ElementKey[]) this.targetKeys
                .toArray(new ElementKey[this.targetKeys.size()])) : null;
    }

    @Override
    protected void perform(TransactionElements elements) {
        FileElement fileElement = (FileElement) elements.getOwnElements()[0];
        fileElement.removeRecords(this.shareRequest, this.items);
    }

    @Override
    public short getType() {
        return 0xda;
    }

    public ListTransaction() {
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
            // The share request field is read with the shared ObjectSerializer; any other id is
            // kept as a block through addBlock.
            switch (fieldId) {
            case 3496543:
                this.shareRequest = ((ShareRequest) ObjectSerializer.INSTANCE.getSerializationManager()
                        .readFrom(buffer));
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
        // A null share request writes no field and leaves count at 0; after the public constructor
        // it is set, so count becomes 1.
        if (this.shareRequest != null) {
            count++;
            int fieldPosition = this.reserveLengthField(buffer, 3496543);
            this.shareRequest.toBytes(buffer);
            this.patchLength(buffer, fieldPosition);
        }
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

}
