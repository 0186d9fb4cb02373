/*
 * Protocol message of type 85 carrying one optional ElementKey. The key is written behind a
 * presence byte and handed to RemovalListener.onRemoved when dispatched.
 */
package messages3;

import app.identity.rpc.RemovalListener;
import com.lanladex.common.domain.ElementKey;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ElementKeyMessage2 extends ProtocolMessage {

	private ElementKey elementKey;

	public ElementKeyMessage2(ElementKey elementKey) {
		this.elementKey = elementKey;
	}

	/**
	 * The key is passed as decoded, so a message read with a 0 presence byte delivers null to
	 * onRemoved.
	 */
	@Override
	public void dispatch(Object listener) {
		((RemovalListener) listener).onRemoved(this.elementKey);
	}

	@Override
	public byte getType() {
		return 85;
	}

	public ElementKeyMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// Any nonzero byte means a key follows, though toBytes only ever writes 0 or 1.
		if (buffer.get() == 0) {
			this.elementKey = null;
		} else {
			this.elementKey = ElementKey.createFromData(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		// Writing 0 with no key bytes keeps a null key distinct from any real key when the reader
		// checks the flag.
		if (this.elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.elementKey.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = new StringBuilder(String.valueOf(s)).append("\t\telementkey0: ")
				.append(this.elementKey).append("\n").toString();
		return s;
	}
}
