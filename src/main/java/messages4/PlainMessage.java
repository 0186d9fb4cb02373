package messages4;

import com.lanladex.domain.content.remote.contentserver.ErrorNotificationListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Has an empty body. Receiving it calls onError, and any listener that is not an
 * ErrorNotificationListener makes the cast throw ClassCastException.
 */
public class PlainMessage extends ProtocolMessage {

	/**Empty message*/
	public PlainMessage() {
		super();
	}

	@Override
	public void dispatch(Object listener) {
		((ErrorNotificationListener)listener).onError();
	}

	@Override
	public byte getType() {
		return 15;
	}
	
	/** Creates from buffer */
    public PlainMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
	}

	/** writeto to buffer */
	@Override
	public void toBytes(ByteBuffer _buf) {
		super.toBytes(_buf);
		assert _buf != null;
	}

    @Override
    public String toString() {
	return super.toString();
    }

}
