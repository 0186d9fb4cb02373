/*
 * Carries two optional element keys and an int count, and is routed by its first key. After the
 * base fields the wire layout is a presence byte and firstKey, a presence byte and secondKey, then
 * the count; the buffer constructor reads in exactly that order, so both methods must change
 * together. onFile wraps a received ByteBlock in a ByteContainerMessage and stores it in result,
 * which is not serialized.
 */
package app.messages3;

import app.rpc.command.ByteBlock;
import app.rpc.command.FileCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class KeyPairIntMessage extends BaseMessage implements FileCallback {

	private ElementKey firstKey;

	private ElementKey secondKey;

	private int count;

	private ByteContainerMessage result;

	public KeyPairIntMessage(final ElementKey firstKey, final ElementKey secondKey, final int count) {
		this.firstKey = firstKey;
		this.secondKey = secondKey;
		this.count = count;
	}

	@Override
	public byte getType() {
		return 6;
	}

	@Override
	public void onFile(final ByteBlock segment) {
		result = new ByteContainerMessage(segment);
	}

	/**
	 * Only firstKey decides partitioning; secondKey and count have no effect on it.
	 */
	@Override
	public /*@non_null*/PartitioningKey getResult() {
		return new PartitioningKey(firstKey);
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public KeyPairIntMessage(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		if (buffer.get() == 0) {
			firstKey = null;
		} else {
			firstKey = ElementKey.createFromData(buffer);
		}

		if (buffer.get() == 0) {
			secondKey = null;
		} else {
			secondKey = ElementKey.createFromData(buffer);
		}

		// The count has no presence byte, so it is always read, even when both keys are absent.
		count = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		if (firstKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			firstKey.toBytes(buffer);
		}

		if (secondKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			secondKey.toBytes(buffer);
		}

		BufferCodec.putInt(count, buffer);
	}

	@Override
	public String toString() {
		String ret = super.toString();

		ret += "\t\telementkey1: " + firstKey + "\n";
		ret += "\t\telementkey2: " + secondKey + "\n";
		ret += "\t\tint3: " + count + "\n";

		return ret;
	}

}
