/*
 * Message holding an optional element key framed by optional start and end signatures. It is read
 * from and written to a ByteBuffer in one order: start signature, element key, end signature. Each
 * field sits behind a presence byte with zero meaning null. As a TokenListener it turns a received
 * token into a StringMessage2 kept in label, which is neither encoded nor printed. Asking it for a
 * PartitioningKey always fails.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import app.identity.rpc.TokenListener;

import java.nio.ByteBuffer;

public class ElementKeyStringMessage3 extends AbstractMessage implements TokenListener {

    /*
     * The actual data is below.
     */

    private ElementKey elementKey;

    private AbstractSignedMessage startSignature;

    private AbstractSignedMessage endSignature;

    /**
     * Set only by onToken; the decoding constructor leaves it null.
     */
    private StringMessage2 label;

    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 32;
    }

    /**
     * Each call replaces any earlier label, and the token is handed to StringMessage2 unchanged.
     */
    public void onToken(String token) {
        this.label = new StringMessage2(token);
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws NotPossibleException; callers cannot partition by this message.
        throw new NotPossibleException();
    }

    public ElementKeyStringMessage3(ByteBuffer data) {
        super(data);

        assert data != null;

        byte startSignaturePresent = data.get();
        if (startSignaturePresent == (byte) 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(data);
        }
        // Read between the two signatures; the order must stay in step with toBytes.
        byte elementKeyPresent = data.get();
        if (elementKeyPresent == (byte) 0) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(data);
        }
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

        // Writes 1 rather than the flag value that was read, so a buffer whose flags held other
        // nonzero values re-encodes with 1 in those places.
        if (this.startSignature == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.startSignature.toBytes(data);
        }
        if (this.elementKey == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.elementKey.toBytes(data);
        }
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
        result += "\t\telementkey1: " + this.elementKey + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return result;
    }

}
