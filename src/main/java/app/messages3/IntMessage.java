package app.messages3;

import app.rpc.command.ProgressCallback;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Type 75 message whose single int is passed to onProgress on dispatch.
 */
public class IntMessage extends ProtocolMessage {

	private int value;

	public IntMessage(final int value) {
		this.value = value;
	}

	@Override
	public void dispatch(final Object callbackObject) {
		((ProgressCallback) callbackObject).onProgress(value);
	}

	@Override
	public byte getType() {
		return 75;
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public IntMessage(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// The value has no presence byte and is always read; readIntValue mirrors putInt in
		// toBytes.
		value = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		BufferCodec.putInt(value, buffer);
	}

	@Override
	public String toString() {
		String ret = super.toString();

		ret += "\t\tint0: " + value + "\n";

		return ret;
	}

}
