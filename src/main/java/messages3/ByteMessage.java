/*
 * Wire form of a message holding one byte between two optional signatures. The ByteBuffer
 * constructor decodes the fields in the same order that toBytes writes them, in each case after
 * the superclass has handled its own part. Each signature is preceded by a presence byte where
 * zero means null. The reader treats any other value as present, while the writer always emits 1.
 * As a DeletionListener it puts a fresh IdMessage into actionData, a field that is not part of the
 * encoded bytes or of toString.
 */
package messages3;

import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import app.identity.rpc.DeletionListener;

import java.nio.ByteBuffer;

public class ByteMessage extends AbstractMessage implements DeletionListener {

    /*
     * The actual data is below.
     */

    private byte byteValue;

    private AbstractSignedMessage startSignature;

    private AbstractSignedMessage endSignature;

    /**
     * Set only by onDeleted; the decoding constructor leaves it null.
     */
    private IdMessage actionData;

    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 46;
    }

    public void onDeleted() {
        this.actionData = new IdMessage();
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws, so no PartitioningKey can be obtained from this message.
        throw new NotPossibleException();
    }

    public ByteMessage(ByteBuffer data) {
        super(data);

        assert data != null;

        byte startSignaturePresent = data.get();
        if (startSignaturePresent == (byte) 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(data);
        }

        // The byte has no presence flag and is always encoded; it must sit between the two
        // signature blocks, since any reordering shifts every later read.
        this.byteValue = BufferCodec.readByte(data);

        byte endSignaturePresent = data.get();
        if (endSignaturePresent == (byte) 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(data);
        }
    }

    @Override
    public void toBytes(ByteBuffer data) {
        super.toBytes(data);

        assert data != null;

        // Order must match the constructor. For example, with both signatures null the body after
        // the superclass part is 0, the encoded byte, 0.
        if (this.startSignature == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.startSignature.toBytes(data);
        }
        BufferCodec.putByte(this.byteValue, data);
        if (this.endSignature == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.endSignature.toBytes(data);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        result += "\t\tbyte1: " + this.byteValue + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return result;
    }

}
