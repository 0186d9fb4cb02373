package app.messages3;

import app.rpc.command.SeekCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

/**
 * Type 64 message holding one optional key, which is prefixed by a presence byte on the wire.
 */
public class ElementKeyMessage extends BaseMessage implements SeekCallback {

	private ElementKey key;

	private IntValueMessage state;

	public ElementKeyMessage(final ElementKey key) {
		this.key = key;
	}

	@Override
	public byte getType() {
		return 64;
	}

	/**
	 * Each call replaces the stored state, so only the last value is kept.
	 */
	@Override
	public void onSeek(final int value0) {
		state = new IntValueMessage(value0);
	}

	@Override
	public /*@non_null*/PartitioningKey getResult() {
		// Partitioning follows the key.
		return new PartitioningKey(key);
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public ElementKeyMessage(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		if (buffer.get() == 0) {
			key = null;
		} else {
			key = ElementKey.createFromData(buffer);
		}
	}

	@Override
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		if (key == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			key.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String ret = super.toString();

		ret += "\t\telementkey1: " + key + "\n";

		return ret;
	}

}
