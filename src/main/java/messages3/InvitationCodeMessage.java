/*
 * Parses and writes the invitation message, and the buffer constructor and toBytes must handle the
 * four fields in the same order after the superclass part. The invitation code is read through the
 * shared serialization manager and cast to TextPayload, but it is written with its own toBytes.
 * onStart stores a new NoOpMessage in extraData. getResult always throws NotPossibleException, so
 * no partitioning key comes from this message.
 */
package messages3;

import account.TextPayload;
import app.identity.rpc.StartListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * Carries an optional invitation code and string between optional start and end signatures. Each
 * field is a presence byte and then its body, in this order: start signature, invitation code,
 * text, end signature.
 */
public class InvitationCodeMessage extends AbstractMessage implements StartListener {

    private TextPayload      invitationCode;
    private String          text;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;

    /**
     * Null until onStart runs, and each call replaces it with a new NoOpMessage.
     */
    private NoOpMessage extraData;

    @Override
    public byte getType() {
        return 48;
    }

    @Override
    public void onStart() {
        this.extraData = new NoOpMessage();
    }

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    public InvitationCodeMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        // Any nonzero presence byte means the field follows, while toBytes writes 1 for present
        // and 0 for absent.
        if (buffer.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buffer);
        }

        if (buffer.get() == 0) {
            this.invitationCode = null;
        } else {
            // The cast throws ClassCastException if the stored object is of some other type.
            this.invitationCode = (TextPayload) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }

        if (buffer.get() == 0) {
            this.text = null;
        } else {
            this.text = BufferCodec.readUtf16String(buffer);
        }

        if (buffer.get() == 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }

        if (this.invitationCode == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.invitationCode.toBytes(buffer);
        }

        // A null text is written as a single 0 byte, while an empty string is written as 1
        // followed by the encoded empty string, so the two stay distinct on the wire.
        if (this.text == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text, buffer);
        }

        if (this.endSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.endSignature.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String base = super.toString();
        String out = base + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        out = out + "\t\tinvitationcode1: " + this.invitationCode + "\n";
        out = out + "\t\tstring2: " + this.text + "\n";
        out = out + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return out;
    }
}
