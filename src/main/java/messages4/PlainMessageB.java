/*
 * Message type 25 with an empty body: the buffer constructor and toBytes touch only the base
 * fields. dispatch calls onSinkReady on a DataSinkListener, so any other listener type throws
 * ClassCastException.
 */
package messages4;

import com.lanladex.domain.content.remote.contentserver.DataSinkListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class PlainMessageB extends ProtocolMessage {

	/**Empty message*/
	public PlainMessageB() {
		super();
	}

	@Override
	public void dispatch(Object listener) {
		((DataSinkListener)listener).onSinkReady();;
	}

	@Override
	public byte getType() {
		return 25;
	}
	
	/** Creates from buffer */
    public PlainMessageB(ByteBuffer _buf) {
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
