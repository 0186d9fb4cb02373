/*
 * Field-less protocol message of type 101 whose dispatch calls onPause on a PauseListener.
 * UserInfoMessage3 is one such listener and stores a fresh instance of this class when called.
 */
package messages3;

import app.identity.rpc.PauseListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class DetailsRequestMessage extends ProtocolMessage {

	public DetailsRequestMessage() {

	}

	/**
	 * A listener that is not a PauseListener fails the cast with ClassCastException.
	 */
	@Override
	public void dispatch(Object listener) {
		((PauseListener) listener).onPause();
	}

	@Override
	public byte getType() {
		return 101;
	}

	public DetailsRequestMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
