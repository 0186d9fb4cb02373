/*
 * Holds a public key, a byte blob and a double for a request that is serialized to and from a
 * ByteBuffer, and stores a machine id reply when it is notified as a MachineIdListener. The key
 * and the blob each sit behind a presence byte, written and read in the order key, blob, double,
 * so toBytes and the buffer constructor must change together.
 */
package app.protocol.messages;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import crypto2.PublicKey;
import messages2.MachineIdListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * <p>
 * Request carrying a public key, a data blob and a double value; the machine id reply is kept as a
 * {@link MachineIdMessage}. See {@link #MachineAuthRequest(ByteBuffer buffer)} and
 * {@link #toBytes(ByteBuffer buffer)} for the serialization order.
 */
public class MachineAuthRequest extends BaseMessage implements MachineIdListener {

	private PublicKey publicKey;
	private byte[] data;
	private double weight;

	/**
	 * Stays null until onMachineId runs; each call replaces it with a new MachineIdMessage.
	 */
	private MachineIdMessage machineIdInfo;

	@Override
	public byte getType() {
		return 0x0;
	}

	@Override
	public void onMachineId(MachineId machineIdReply) {
		this.machineIdInfo = new MachineIdMessage(machineIdReply);
	}

	@Override
	public PartitioningKey getPartitioningKey() {
		// This request exposes no partitioning key; any call throws NotPossibleException.
		throw new NotPossibleException();
	}

	/**
	 * deserialization method.
	 *
	 * @param buffer
	 */
	public MachineAuthRequest(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		if (0 == buffer.get()) {
			this.publicKey = null;
		} else {
			this.publicKey = PublicKey.fromBuffer(buffer);
		}
		if (0 == buffer.get()) {
			this.data = null;
		} else {
			this.data = new byte[readLength(buffer)];
			buffer.get(data);
		}
		this.weight = BufferCodec.readDouble(buffer);

	}

	private static int readLength(ByteBuffer buffer) {
		int length = BufferCodec.readCompactInt(buffer);
		// The blob length must lie between 0 and the bytes still unread, so buffer.get(data) in
		// the constructor cannot run past the end.
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	/**
	 * serialization method.
	 *
	 * @param buffer
	 */
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		if (null == publicKey) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			publicKey.toBytes(buffer);
		}
		if (null == data) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(data.length, buffer);
			buffer.put(data);
		}
		BufferCodec.putDouble(weight, buffer);

	}

	@Override
	public String toString() {
		String ret = super.toString();
		ret += "\t\tasymmetricpublickey1: " + publicKey + "\n";
		// Concatenating the array prints Java's default array text, not its bytes.
		ret += "\t\tbyte2: " + data + "\n";
		ret += "\t\tdouble3: " + weight + "\n";
		return ret;

	}
}
