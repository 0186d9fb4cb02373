/*
 * Carries one online/offline boolean as wire message type 3. dispatch casts the listener to
 * OnlineStateListener, so any other listener type throws ClassCastException.
 */
package messages4;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.OnlineStateListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class BooleanMessage extends ProtocolMessage {

	private boolean online;
	
	public BooleanMessage(boolean anOnline){
		online = anOnline;
	}
	@Override
	public void dispatch(Object listener) {
		((OnlineStateListener)listener).setOnline(online);
	}

	@Override
	public byte getType() {
		return 3;
	}
	
	/** Creates from buffer */
    public BooleanMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
		this.online = BufferCodec.readBoolean(_buf);
	}

	/** writeto to buffer */
	@Override
	public void toBytes(ByteBuffer _buf) {
		super.toBytes(_buf);
		assert _buf != null;
		// Written after the base fields, matching the read order in the buffer constructor, so
		// both ends must keep that order.
		BufferCodec.putBoolean(this.online, _buf);
	}

    @Override
    public String toString() {
	String res = super.toString();
		res += "\t\tboolean0: " + online + "\n";
	return res;
    }

}
