/*
 * Protocol message carrying one optional quota and passing it to a UserAddedListener on dispatch.
 * Decoding reads a presence byte, where zero means null, and then lets Quota parse its own bytes.
 * After the superclass part, toBytes writes 0, or 1 followed by the quota.
 */
package messages3;

import app.identity.rpc.UserAddedListener;
import com.lanladex.domain.identity.users.Quota;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class UserQuotaMessage3 extends ProtocolMessage {

    /*
     * The actual data is below.
     */

    private Quota userQuota;

    public UserQuotaMessage3(Quota userQuota) {
        super();
        this.userQuota = userQuota;            
    }
    
    /**
     * Casts to UserAddedListener, so any other service type throws ClassCastException; a null
     * quota is passed through as is.
     */
    @Override
    public void dispatch(Object service) {
        ((UserAddedListener)service).onUserAdded(userQuota);
    }
    
    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 123;
    }

    public UserQuotaMessage3(ByteBuffer data) {
        super(data);

        assert data != null;

        // Any nonzero flag counts as present, and Quota.fromBytes then consumes the quota bytes.
        byte quotaPresent = data.get();
        if (quotaPresent == (byte) 0) {
            this.userQuota = null;
        } else {
            this.userQuota = Quota.fromBytes(data);
        }
    }

    @Override
    public void toBytes(ByteBuffer data) {
        super.toBytes(data);

        assert data != null;

        // Writes 1 for a present quota, which the reader's zero check accepts as present.
        if (this.userQuota == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.userQuota.toBytes(data);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tuserquota20: " + this.userQuota + "\n";
        return result;
    }

}
