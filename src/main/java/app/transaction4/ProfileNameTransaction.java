/*
 * A transaction that sets the label of a user or group element to a name validated at
 * construction. The constructor runs a non-null name through UserProfile.validateHost, which may
 * throw FeedbackException, so an invalid name fails before the transaction exists; null is stored
 * unchanged. perform later applies the stored name to the first own element.
 */
package app.transaction4;

import app.access2.GroupElement;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.users.UserProfile;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class ProfileNameTransaction extends AbstractTransaction {

    private String name;

    public ProfileNameTransaction(MetaElement key, String name) throws FeedbackException {
        super(key);
        this.name = (name == null) ? null : UserProfile.validateHost(name);
    }

    @Override
    protected void perform(TransactionElements elements) {
        // Anything that is not a UserElement is cast to GroupElement, so a third element type
        // throws ClassCastException.
        Object o = elements.getOwnElements()[0];
        if (o instanceof UserElement) {
            ((UserElement) o).setLabel(this.name);
        } else {
            ((GroupElement) o).setLabel(this.name);
        }
    }

    @Override
    public short getType() {
        return 0x92;
    }

    public ProfileNameTransaction() {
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
     * No field of this class is written here, so count stays zero when passed to writeBlocks.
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
