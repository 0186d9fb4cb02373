/*
 * Type-45 protocol message carrying a user certificate, a Quota, a BlockListMessage and a
 * DeviceRecord, and delivering all four to a CertificateListener's onCertificate when dispatched.
 * Each field follows the superclass's part behind its own presence byte. The byte order is
 * preferences, certificate, container, quota, which differs from the constructor and callback
 * order, so the reading constructor and toBytes must be changed together rather than matched to
 * the argument list.
 */
package messages3;

import app.identity.rpc.CertificateListener;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.users.Quota;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RegistrationMessage extends ProtocolMessage {
    private UserCertificate userCertificate;

    private Quota user;

    private BlockListMessage userMessageContainer;

    private DeviceRecord globalUserPreferences;

    /**
     * Sending side: any argument may be null and is then written as a single 0 byte.
     */
    public RegistrationMessage(UserCertificate userCertificate, Quota user,
            BlockListMessage userMessageContainer,
            DeviceRecord globalUserPreferences) {
        this.userCertificate = userCertificate;
        this.user = user;
        this.userMessageContainer = userMessageContainer;
        this.globalUserPreferences = globalUserPreferences;
    }

    /**
     * Passes the fields back in constructor order, so a message built from an onCertificate
     * callback replays that call with the same values.
     */
    @Override
    public void dispatch(Object proxy) {
        ((CertificateListener) proxy).onCertificate(userCertificate, user,
                userMessageContainer, globalUserPreferences);
    }

    @Override
    public byte getType() {
        return 45;
    }

    public RegistrationMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            globalUserPreferences = null;
        } else {
            // The DeviceRecord and BlockListMessage go through the shared ObjectSerializer with a
            // cast, while the certificate and the Quota use their own static readers.
            globalUserPreferences = (DeviceRecord) ObjectSerializer.INSTANCE
                    .getSerializationManager().readFrom(in);
        }
        if (in.get() == 0) {
            userCertificate = null;
        } else {
            userCertificate = UserCertificate.fromBuffer(in);
        }
        if (in.get() == 0) {
            userMessageContainer = null;
        } else {
            userMessageContainer = (BlockListMessage) ObjectSerializer.INSTANCE.getSerializationManager()
                    .readFrom(in);
        }
        if (in.get() == 0) {
            user = null;
        } else {
            user = Quota.fromBytes(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        // Example: with only the certificate set, the output is 0, 1, the certificate bytes, 0, 0.
        if (globalUserPreferences == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            globalUserPreferences.toBytes(out);
        }
        if (userCertificate == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            userCertificate.toBytes(out);
        }
        if (userMessageContainer == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            userMessageContainer.toBytes(out);
        }
        if (user == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            user.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tglobaluserpreferences3: " + globalUserPreferences + "\n";
        result += "\t\tusercertificate0: " + userCertificate + "\n";
        result += "\t\tusermessagecontainer2: " + userMessageContainer + "\n";
        result += "\t\tuserquota21: " + user + "\n";
        return result;
    }

}
