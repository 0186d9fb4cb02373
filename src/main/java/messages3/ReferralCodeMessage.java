/*
 * Type-106 message holding one optional IdentifierMessage, written after the superclass's part
 * behind a presence byte. As a ConnectionListener it wraps each incoming KeyBundleMessage in a
 * ReferralInfoMessage that is kept outside the byte form.
 */
package messages3;

import app.identity.rpc.ConnectionListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.IdentifierMessage;
import com.lanladex.common.domain.KeyBundleMessage;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

public class ReferralCodeMessage extends AbstractMessage implements
        ConnectionListener {
    private IdentifierMessage referralCode;

    private ReferralInfoMessage referral;

    @Override
    public byte getType() {
        return 106;
    }

    /**
     * A later connection replaces the earlier referral.
     */
    public void onConnection(KeyBundleMessage referral) {
        this.referral = new ReferralInfoMessage(referral);
    }

    @Override
    public PartitioningKey getPartitioningKey() {
        // Always throws NotPossibleException, so no partitioning key is available for this
        // message.
        throw new NotPossibleException();
    }

    public ReferralCodeMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            referralCode = null;
        } else {
            // Decoded through the shared ObjectSerializer and cast, so a payload of another type
            // fails with ClassCastException; encoding uses the object's own toBytes.
            referralCode = (IdentifierMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(
                    in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        if (referralCode == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            referralCode.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\treferralcode1: " + referralCode + "\n";
        return result;
    }

}
