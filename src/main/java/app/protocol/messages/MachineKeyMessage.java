/*
 * Bundles a byte blob, a public key and a machine id into a message delivered to a
 * MachineKeyListener and serialized to and from a ByteBuffer. Each of the three may be null and is
 * preceded by a presence byte; the wire order is key, blob, machine id, which differs from the
 * constructor's argument order, and the buffer constructor reads exactly what toBytes writes.
 */
package app.protocol.messages;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.tools.BufferCodec;
import crypto2.PublicKey;
import message.ProtocolMessage;
import messages2.MachineKeyListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * <p>
 * Carries a data blob, a public key and a machine id. Each field is serialized behind a presence byte,
 * see {@link #MachineKeyMessage(ByteBuffer buffer)} and {@link #toBytes(ByteBuffer buffer)}.
 */
public class MachineKeyMessage extends ProtocolMessage {

	private byte data[];
	private PublicKey publicKey;
	private MachineId machineId;

	public MachineKeyMessage(byte[] data, PublicKey publicKey, MachineId machineId) {
		this.data = data;
		this.publicKey = publicKey;
		this.machineId = machineId;
	}

	/**
	 * Hands all three fields, including any nulls, to the listener; o must implement
	 * MachineKeyListener or the cast throws ClassCastException.
	 */
	@Override
	public void dispatch(Object o) {
		((MachineKeyListener) o).onMachineKeyData(this.data, this.publicKey, this.machineId);
	}

	@Override
	public byte getType() {
		return 0x19;
	}

	public MachineKeyMessage(ByteBuffer buffer) {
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
		// Read only after the blob, since the blob's length prefix determines where this presence
		// byte starts.
		if (0 == buffer.get()) {
			this.machineId = null;
		} else {
			this.machineId = MachineId.createFromData(buffer);
		}

	}

	private static int readLength(ByteBuffer buffer) {
		int length = BufferCodec.readCompactInt(buffer);
		// Bounds the blob length to the unread bytes; for example 8 bytes remaining and a length
		// of 9 throws BufferUnderflowException.
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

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
		if (null == machineId) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			machineId.toBytes(buffer);
		}

	}

	@Override
	public String toString() {
		String ret = super.toString();
		ret += "\t\tasymmetricpublickey1: " + publicKey + "\n";
		ret += "\t\tbyte0: " + data + "\n";
		ret += "\t\tmachineid2: " + machineId + "\n";
		return ret;

	}
}
