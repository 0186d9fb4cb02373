/*
 * Carries one boolean lock flag as wire message type 27. The buffer constructor decodes it, and
 * dispatch passes it to a LockStateListener's setLocked.
 */
package messages4;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.LockStateListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class BooleanFlagMessage extends ProtocolMessage {

	private boolean flag;
	
	public BooleanFlagMessage(boolean aFlag){
		flag = aFlag;
	}
	@Override
	public void dispatch(Object listener) {
		((LockStateListener)listener).setLocked(flag);
	}

	@Override
	public byte getType() {
		return 27;
	}
	
	/** Creates from buffer */
    public BooleanFlagMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
		// The flag is read right after the base fields that super(_buf) consumed. toBytes writes
		// it in the same position.
		this.flag = BufferCodec.readBoolean(_buf);
	}

	/** writeto to buffer */
	@Override
	public void toBytes(ByteBuffer _buf) {
		super.toBytes(_buf);
		assert _buf != null;
		BufferCodec.putBoolean(this.flag, _buf);
	}

    @Override
    public String toString() {
	String res = super.toString();
		res += "\t\tboolean0: " + flag + "\n";
	return res;
    }

}
