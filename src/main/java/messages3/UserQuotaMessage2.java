/*
 * Type-91 protocol message carrying one optional Quota and passing it to a UserListener's onUser
 * when dispatched. The quota follows the superclass's part behind a presence byte.
 */
package messages3;

import app.identity.rpc.UserListener;
import com.lanladex.domain.identity.users.Quota;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class UserQuotaMessage2 extends ProtocolMessage {
    private Quota userQuota;

    public UserQuotaMessage2(Quota userQuota) {
        this.userQuota = userQuota;
    }

    @Override
    public void dispatch(Object proxy) {
        ((UserListener) proxy).onUser(userQuota);
    }

    @Override
    public byte getType() {
        return 91;
    }

    public UserQuotaMessage2(ByteBuffer in) {
        super(in);
        assert in != null;
        // Quota.fromBytes reads the payload only when the presence byte is nonzero.
        if (in.get() == 0) {
            userQuota = null;
        } else {
            userQuota = Quota.fromBytes(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        // Null is written as 0 with no payload, so it comes back as null and onUser receives null.
        if (userQuota == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            userQuota.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tuserquota20: " + userQuota + "\n";
        return result;
    }

}
