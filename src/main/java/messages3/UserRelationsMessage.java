/*
 * Carries a user's certificate, quota, pending relation lists, a block list and device
 * preferences, and hands all five to a CertificateShareListener on dispatch. It can be built from
 * the five values or parsed from a buffer. The wire order is preferences, pending lists,
 * certificate, block list, quota, which differs from the constructor and dispatch order, so the
 * buffer constructor and toBytes must be changed together. Each field is a presence byte followed
 * by its body, and the pending lists also carry a count.
 */
package messages3;

import app.identity.rpc.CertificateShareListener;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class UserRelationsMessage extends ProtocolMessage {

    private UserCertificate userCertificate;
    private Quota           userQuota;
    private PendingList     pendingRelations[];
    private BlockListMessage userMessageContainer;
    private DeviceRecord    globalPreferences;

    /**
     * The listener must be a CertificateShareListener, or the cast throws ClassCastException. The
     * arguments are passed in certificate, quota, pending lists, block list, preferences order,
     * not in wire order.
     */
    @Override
    public void dispatch(Object listener) {

        ((CertificateShareListener) listener).onCertificateShare(this.userCertificate, this.userQuota, this.pendingRelations, this.userMessageContainer, this.globalPreferences);
    }

    /**
     * Stores each argument as given, including the array itself rather than a copy. Null values
     * are allowed and are written as absent.
     */
    public UserRelationsMessage(UserCertificate userCertificate, Quota userQuota, PendingList[] pendingRelations, BlockListMessage userMessageContainer, DeviceRecord globalPreferences) {

        this.userCertificate = userCertificate;
        this.userQuota = userQuota;
        this.pendingRelations = pendingRelations;
        this.userMessageContainer = userMessageContainer;
        this.globalPreferences = globalPreferences;
    }

    @Override
    public byte getType() {
        return 63;
    }

    public UserRelationsMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        if (buffer.get() == 0) {
            this.globalPreferences = null;
        } else {
            // Preferences, pending lists and the block list are read through the shared
            // serialization manager and cast, so a wrong stored type throws ClassCastException.
            // The certificate and quota use their own static readers.
            this.globalPreferences = (DeviceRecord) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }

        if (buffer.get() != 0) {
            int count = BufferCodec.readCompactInt(buffer);
            // A negative count, or one larger than the bytes left, throws BufferUnderflowException
            // before the array is allocated. For example, 500 with 120 bytes remaining fails here.
            if (count < 0 || count > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.pendingRelations = new PendingList[count];

            for (int i = 0; i < count; ++i) {
                this.pendingRelations[i] = (PendingList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
            }


        } else {
            this.pendingRelations = null;
        }

        if (buffer.get() == 0) {
            this.userCertificate = null;
        } else {
            this.userCertificate = UserCertificate.fromBuffer(buffer);
        }

        if (buffer.get() == 0) {
            this.userMessageContainer = null;
        } else {
            this.userMessageContainer = (BlockListMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }

        if (buffer.get() == 0) {
            this.userQuota = null;
        } else {
            this.userQuota = Quota.fromBytes(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        if (this.globalPreferences == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.globalPreferences.toBytes(buffer);
        }

        // A null array writes a single 0 byte, while an empty array writes 1 and then a count of
        // 0. Reading preserves the difference.
        if (this.pendingRelations != null) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.pendingRelations.length, buffer);
            PendingList[] relations = this.pendingRelations;
            int length = relations.length;

            for (int i = 0; i < length; ++i) {
                PendingList relation = relations[i];
                // Every slot of a non-null array must hold a list, because each one's toBytes is
                // called directly.
                relation.toBytes(buffer);
            }
        } else {
            buffer.put((byte) 0);
        }

        if (this.userCertificate == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.userCertificate.toBytes(buffer);
        }

        if (this.userMessageContainer == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.userMessageContainer.toBytes(buffer);
        }

        if (this.userQuota == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.userQuota.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String base = super.toString();
        String out = base + "\t\tglobaluserpreferences4: " + this.globalPreferences + "\n";
        // The pending lists section is printed only when the array exists, while absent single
        // fields appear as null.
        if (this.pendingRelations != null) {
            out = out + "\t\tPendingRelations[" + this.pendingRelations.length + "]:\n";
            PendingList[] relations = this.pendingRelations;
            int length = relations.length;

            for (int i = 0; i < length; ++i) {
                PendingList relation = relations[i];
                out = out + "\t\t\tvar2: " + relation + "\n";
            }
        }

        out = out + "\t\tusercertificate0: " + this.userCertificate + "\n";
        out = out + "\t\tusermessagecontainer3: " + this.userMessageContainer + "\n";
        out = out + "\t\tuserquota21: " + this.userQuota + "\n";
        return out;
    }
}
