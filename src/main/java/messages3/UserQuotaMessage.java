/*
 * Carries an optional Quota and passes it to a UserRemovedListener's onUserRemoved on dispatch.
 * After the ProtocolMessage header comes a presence byte and, if it is non-zero, the quota read
 * with Quota.fromBytes; toBytes writes the same two parts using the quota's own toBytes.
 */
package messages3;

import app.identity.rpc.UserRemovedListener;
import com.lanladex.domain.identity.users.Quota;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class UserQuotaMessage extends ProtocolMessage {

    private Quota        userQuota;

    
    public UserQuotaMessage(Quota userQuota) {
        this.userQuota = userQuota;
    }
    
    /**
     * The listener receives null when the quota flag was 0, and a listener of another type raises
     * ClassCastException.
     */
    @Override
    public void dispatch(Object listener) {
        ((UserRemovedListener)listener).onUserRemoved(this.userQuota);
    }
    
    @Override
    public byte getType() {
        return 73;
    }

    public UserQuotaMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() == 0) {
            this.userQuota = null;
        } else {
            this.userQuota = Quota.fromBytes(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.userQuota == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.userQuota.toBytes(buffer);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tuserquota20: " + this.userQuota + "\n";
        return result;
    }

}
