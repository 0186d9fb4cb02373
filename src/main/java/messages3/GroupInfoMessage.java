/*
 * Type-60 message carrying a group description and a public key between a signed start message and
 * a signed end message. After the superclass's part, the byte form is four presence-guarded fields
 * in the order start, public key, group info, end, and the constructor reads them in that same
 * order. The group info is read through the shared ObjectSerializer and cast to GroupInfo, while
 * the other fields use their own static readers. onNotice, from NoticeListener, resets the state
 * field to a new NoOpNotification outside the byte form.
 */
package messages3;

import app.identity.rpc.NoticeListener;
import app.sync.GroupInfo;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import crypto2.PublicKey;

import java.nio.ByteBuffer;

public class GroupInfoMessage extends AbstractMessage implements
        NoticeListener {
    private GroupInfo groupInfo;

    private PublicKey asymmetricPublicKey;

    private AbstractSignedMessage signatureStart;

    private AbstractSignedMessage signatureEnd;

    private NoOpNotification state;

    @Override
    public byte getType() {
        return 60;
    }

    public void onNotice() {
        state = new NoOpNotification();
    }

    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public GroupInfoMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            signatureStart = null;
        } else {
            signatureStart = AbstractSignedMessage.readMessage(in);
        }
        if (in.get() == 0) {
            asymmetricPublicKey = null;
        } else {
            asymmetricPublicKey = PublicKey.fromBuffer(in);
        }
        if (in.get() == 0) {
            groupInfo = null;
        } else {
            // The cast throws ClassCastException if the serializer returns an object of another
            // type.
            groupInfo = (GroupInfo) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(in);
        }
        if (in.get() == 0) {
            signatureEnd = null;
        } else {
            signatureEnd = AbstractSignedMessage.readMessage(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        if (signatureStart == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            signatureStart.toBytes(out);
        }
        if (asymmetricPublicKey == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            asymmetricPublicKey.toBytes(out);
        }
        // Written with GroupInfo.toBytes but read back through the serializer, so the two must
        // produce compatible bytes.
        if (groupInfo == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            groupInfo.toBytes(out);
        }
        if (signatureEnd == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            signatureEnd.toBytes(out);
        }
    }

    /**
     * Lists the four fields after the superclass text, in the same order as the byte form.
     */
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        result += "\t\tasymmetricpublickey2: " + asymmetricPublicKey + "\n";
        result += "\t\tgroupinfo1: " + groupInfo + "\n";
        result += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return result;
    }

}
