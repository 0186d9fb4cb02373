/*
 * Carries an optional ElementKey and an optional UserProfile and delivers both to a ShareListener
 * in one onShare call. After the ProtocolMessage header each field has a presence byte, key first
 * and then profile; the decoding constructor follows the same order. ElementKey.createFromData
 * reads the key, while the profile goes through the shared serialization manager and is cast to
 * UserProfile.
 */
package messages3;

import app.identity.rpc.ShareListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.identity.users.UserProfile;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ElementKeyUserInfoMessage extends ProtocolMessage {

    private ElementKey     elementKey;
    private UserProfile        userInfo;

    
    public ElementKeyUserInfoMessage(ElementKey elementKey, UserProfile userInfo) {
        this.elementKey = elementKey;
        this.userInfo = userInfo;
    }
    
    /**
     * Either argument may be null when its presence byte was 0, so the listener must accept nulls;
     * a listener of another type raises ClassCastException.
     */
    @Override
    public void dispatch(Object listener) {
        ((ShareListener)listener).onShare(this.elementKey, this.userInfo);
    }
    
    @Override
    public byte getType() {
        return 1;
    }

    public ElementKeyUserInfoMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() == 0) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buf);
        }
        if (buf.get() == 0) {
            this.userInfo = null;
        } else {
            this.userInfo = (UserProfile) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }
        if (this.userInfo == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.userInfo.toBytes(buffer);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\telementkey0: " + this.elementKey + "\n";
        result += "\t\tuserinfo1: " + this.userInfo + "\n";
        return result;
    }

}
