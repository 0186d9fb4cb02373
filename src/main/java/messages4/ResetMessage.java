/*
 * Message type 7 with an empty body. Its only effect is to call onFinished on a FinishListener at
 * dispatch, and its buffer constructor and toBytes handle only the base fields.
 */
package messages4;

import message.ProtocolMessage;
import com.lanladex.domain.content.remote.contentserver.FinishListener;

import java.nio.ByteBuffer;

public class ResetMessage extends ProtocolMessage {

	/**Empty message*/
	public ResetMessage() {
		super();
	}

	@Override
	public void dispatch(Object listener) {
		((FinishListener)listener).onFinished();
	}

	@Override
	public byte getType() {
		return 7;
	}
	
    /** Creates from buffer */
    public ResetMessage(ByteBuffer _buf) {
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
