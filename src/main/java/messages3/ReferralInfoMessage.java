/*
 * Wraps one optional KeyBundleMessage and writes it to a ByteBuffer behind a 0/1 presence byte,
 * then reads it back. On dispatch it hands the value, possibly null, to a ConnectionListener's
 * onConnection.
 */
package messages3;

import app.identity.rpc.ConnectionListener;
import com.lanladex.common.domain.KeyBundleMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ReferralInfoMessage extends ProtocolMessage {

    private KeyBundleMessage referralInfo;

    public ReferralInfoMessage(KeyBundleMessage referralInfo) {
        this.referralInfo = referralInfo;
    }

    @Override
    public void dispatch(Object r) {
        ConnectionListener rpcResult = (ConnectionListener) r;
        rpcResult.onConnection(referralInfo);
    }

    @Override
    public byte getType() {
        return 107;
    }

    public ReferralInfoMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            referralInfo = null;
        } else {
            // Decoding goes through the shared serialization manager and a cast, while encoding
            // calls referralInfo.toBytes. Those bytes must therefore be what readFrom expects. An
            // object of another type makes the cast throw ClassCastException.
            referralInfo = (KeyBundleMessage) ObjectSerializer.INSTANCE
                    .getSerializationManager().readFrom(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (referralInfo == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            referralInfo.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String buffer = super.toString();
        buffer += "\t\treferralinfo0: " + referralInfo + "\n";
        return buffer;
    }
}
