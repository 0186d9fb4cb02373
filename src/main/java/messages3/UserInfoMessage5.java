/*
 * Message holding a user profile, two strings and two flags, framed by optional start and end
 * signatures. The ByteBuffer constructor and toBytes walk the fields in one fixed order: start
 * signature, flagOne, flagTwo, firstText, secondText, userInfo, end signature. The two booleans
 * have no presence byte and are always present; every other field has one, where zero means null.
 * The profile is written by its own toBytes but read back through the ObjectSerializer's
 * serialization manager. As a SessionListener it builds an InvitationMessage from a port and an
 * encrypted payload and stores it in payload, outside the encoded form.
 */
package messages3;

import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.identity.users.UserProfile;
import account.TextPayload;
import app.identity.rpc.SessionListener;

import java.nio.ByteBuffer;

public class UserInfoMessage5 extends AbstractMessage implements SessionListener {

    /*
     * The actual data is below.
     */

    private UserProfile userInfo;

    private String firstText;

    private String secondText;

    private boolean flagOne;

    private boolean flagTwo;

    private AbstractSignedMessage startSignature;

    private AbstractSignedMessage endSignature;

    /**
     * Set only by onSession; the decoding constructor leaves it null.
     */
    private InvitationMessage payload;

    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 50;
    }

    public void onSession(int localPort, TextPayload encryptedPayload) {
        // Each call replaces any earlier payload with one built from the given port and payload.
        this.payload = new InvitationMessage(localPort, encryptedPayload);
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws NotPossibleException; this message offers no PartitioningKey.
        throw new NotPossibleException();
    }

    public UserInfoMessage5(ByteBuffer data) {
        super(data);

        assert data != null;

        byte startSignaturePresent = data.get();
        if (startSignaturePresent == (byte) 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(data);
        }

        // The booleans have no presence flag, so they sit at fixed positions right after the start
        // signature block.
        this.flagOne = BufferCodec.readBoolean(data);

        this.flagTwo = BufferCodec.readBoolean(data);

        byte firstTextPresent = data.get();
        if (firstTextPresent == (byte) 0) {
            this.firstText = null;
        } else {
            this.firstText = BufferCodec.readUtf16String(data);
        }

        byte secondTextPresent = data.get();
        if (secondTextPresent == (byte) 0) {
            this.secondText = null;
        } else {
            this.secondText = BufferCodec.readUtf16String(data);
        }
        byte userInfoPresent = data.get();
        if (userInfoPresent == (byte) 0) {
            this.userInfo = null;
        } else {
            // The cast throws ClassCastException if the serializer returns something other than a
            // UserProfile.
            this.userInfo = (UserProfile) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(data);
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
        // The flags must be written between the start signature and firstText, because the
        // constructor reads them there. For example, with every optional field null the body is 0,
        // flagOne, flagTwo, 0, 0, 0, 0.
        BufferCodec.putBoolean(this.flagOne, data);
        BufferCodec.putBoolean(this.flagTwo, data);
        if (this.firstText == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            BufferCodec.writeUtf16String(this.firstText, data);
        }
        if (this.secondText == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            BufferCodec.writeUtf16String(this.secondText, data);
        }
        if (this.userInfo == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.userInfo.toBytes(data);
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
        result += "\t\tboolean4: " + this.flagOne + "\n";
        result += "\t\tboolean5: " + this.flagTwo + "\n";
        result += "\t\tstring2: " + this.firstText + "\n";
        result += "\t\tstring3: " + this.secondText + "\n";
        result += "\t\tuserinfo1: " + this.userInfo + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return result;
    }
}
