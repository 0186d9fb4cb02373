/*
 * A transaction that binds an ApiItem under a string on the first own element of its target. The
 * four-argument constructor passes the anchor and target keys to the base class and keeps the
 * string and the item for perform, which calls addField on the element.
 */
package app.transaction4;

import app.element.Element;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class ApiItemBindTransaction extends AbstractTransaction {

    /**
     * Field name passed to addField; the constructor stores its newValue argument here.
     */
    private String key;

    private com.lanladex.api.ApiItem apiItem;

    public ApiItemBindTransaction(ElementKey anchorKey, ElementKey targetKey, String newValue,
            com.lanladex.api.ApiItem apiItem) {
        super(anchorKey, targetKey);
        this.key = newValue;
        this.apiItem = apiItem;
    }

    /**
     * The first own element must be an Element, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void perform(TransactionElements elements) {
        Element element = (Element) elements.getOwnElements()[0];
        element.addField(this.key, this.apiItem);
    }

    @Override
    public short getType() {
        return (short) 0xdc;
    }

    public ApiItemBindTransaction() {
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

    /**
     * No field of this class is written here, so the count passed to writeBlocks starts at zero.
     */
    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        int countPosition = this.reserveByte(buffer);
        byte count = 0;
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

}
