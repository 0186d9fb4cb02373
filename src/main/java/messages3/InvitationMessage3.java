/*
 * Message carrying an invitation code and invitation data between optional start and end
 * signatures. The buffer constructor and toBytes share one order: start signature, code, data, end
 * signature. Each field sits behind a presence byte where zero means null. Code and data are read
 * back through the shared ObjectSerializer's serialization manager and cast, but they are written
 * by their own toBytes, so both sides must agree on the format. As a ReadyListener it records an
 * InvitationAcceptMessage in inviteAction, which is neither encoded nor printed.
 */
package messages3;

import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import account.TextPayload;
import app.sync.UserMessage;
import app.identity.rpc.ReadyListener;

import java.nio.ByteBuffer;

public class InvitationMessage3 extends AbstractMessage implements ReadyListener {

    /*
     * The actual data is below.
     */

    private UserMessage invitationData;

    private TextPayload invitationCode;

    private AbstractSignedMessage startSignature;

    private AbstractSignedMessage endSignature;

    /**
     * Null until onReady runs; each call replaces it with a new accept message.
     */
    private InvitationAcceptMessage inviteAction;

    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 54;
    }

    public void onReady() {
        this.inviteAction = new InvitationAcceptMessage();
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws, so no PartitioningKey is available from this message.
        throw new NotPossibleException();
    }

    public InvitationMessage3(ByteBuffer data) {
        super(data);

        assert data != null;

        byte startSignaturePresent = data.get();
        if (startSignaturePresent == (byte) 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(data);
        }
        byte invitationCodePresent = data.get();
        if (invitationCodePresent == (byte) 0) {
            this.invitationCode = null;
        } else {
            // The cast throws ClassCastException if the serializer returns an object of another
            // type, so this step relies on the written bytes describing a TextPayload.
            this.invitationCode = (TextPayload) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(data);
        }
        byte invitationDataPresent = data.get();
        if (invitationDataPresent == (byte) 0) {
            this.invitationData = null;
        } else {
            // Read after the code, just as toBytes writes data after code; swapping either side
            // misreads both fields.
            this.invitationData = (UserMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(data);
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

        if (this.startSignature == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.startSignature.toBytes(data);
        }
        // Code precedes data, matching the constructor. With everything null the body is four zero
        // bytes.
        if (this.invitationCode == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.invitationCode.toBytes(data);
        }
        if (this.invitationData == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.invitationData.toBytes(data);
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
        result += "\t\tinvitationcode2: " + this.invitationCode + "\n";
        result += "\t\tinvitationdata1: " + this.invitationData + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return result;
    }

}
