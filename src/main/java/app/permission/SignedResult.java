/*
 * A signed message that hands an AbstractSignedMessage signature to its superclass and adds no
 * fields of its own; the transactions here build it from the session signature to answer access
 * checks.
 */
package app.permission;

import app.protocol.SignedMessage;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SignedResult extends SignedMessage {

    public SignedResult(AbstractSignedMessage signature) {
        super(signature);
    }

    @Override
    public short getType() {
        return 0x4c;
    }

    /**
     * Builds an instance without passing a signature, leaving that state to the superclass.
     */
    public SignedResult() {
        super();
    }

    /**
     * Reads the count byte and routes each field, identified by its type and int id, through
     * addBlock and readBlock; the size grows by one for the count byte.
     */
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
