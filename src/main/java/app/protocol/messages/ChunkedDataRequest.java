package app.protocol.messages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import messages2.ChunkListener;

import java.nio.ByteBuffer;

/**
 * <p>
 * Request carrying a single int value; the chunk reply is kept as a {@link ByteArrayListMessage}.
 * See {@link #ChunkedDataRequest(ByteBuffer buffer)} and {@link #toBytes(ByteBuffer buffer)} for the serialization order.
 */
public class ChunkedDataRequest extends BaseMessage implements ChunkListener {

	private int value;

	private ByteArrayListMessage chunks;

	public ChunkedDataRequest(int value) {
		super();
		this.value = value;
	}

	@Override
	public byte getType() {
		return 0x8;
	}

	@Override
	public void onChunks(int startIndex, byte[][] chunks, boolean complete) {
		// Each callback replaces the previous batch. startIndex and complete are stored exactly as
		// received.
		this.chunks = new ByteArrayListMessage(startIndex, chunks, complete);
	}

	@Override
	public PartitioningKey getPartitioningKey() {
		// This request has no partitioning key, and calling this always throws.
		throw new NotPossibleException();
	}

	public ChunkedDataRequest(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		// The int is the only payload after the base fields. toBytes writes it back at the same
		// position.
		this.value = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		BufferCodec.putInt(value, buffer);
	}

	@Override
	public String toString() {
		String ret = super.toString();
		ret += "\t\tint1: " + value + "\n";
		return ret;

	}
}
