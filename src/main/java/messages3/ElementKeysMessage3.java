/*
 * Protocol message of type 31 that bundles an optional array of element keys, a sequence number
 * and an optional array of LoginSessions, and passes all three to BatchAckListener.onBatchAck on
 * dispatch. The buffer constructor and toBytes must agree on one layout. It is a presence byte, a
 * length and the keys, then the sequence number, then a presence byte, a length and the sessions.
 * This wire order differs from the constructor's argument order. Decoding checks each length
 * against the bytes left before allocating the array.
 */
package messages3;

import app.cache2.LoginSessions;
import app.identity.rpc.BatchAckListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeysMessage3 extends ProtocolMessage {

	/**
	 * A null array and an empty one encode differently: null writes only a 0 byte, while empty
	 * writes 1 followed by a length of 0.
	 */
	private ElementKey[] elementKeys;
	private LoginSessions[] userStatuses;
	private long sequenceNumber;

	public ElementKeysMessage3(ElementKey[] elementKeys,
			LoginSessions[] userStatuses, long sequenceNumber) {
		this.elementKeys = elementKeys;
		this.userStatuses = userStatuses;
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public void dispatch(Object listener) {
		((BatchAckListener) listener).onBatchAck(this.elementKeys,
				this.userStatuses, this.sequenceNumber);
	}

	@Override
	public byte getType() {
		return 31;
	}

	public ElementKeysMessage3(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// The keys section comes before the sequence number, so it must be consumed first even
		// when absent.
		if (buffer.get() == 0) {
			this.elementKeys = null;
		} else {
			int length = readArrayLength(buffer);
			this.elementKeys = new ElementKey[length];
			for (int i = 0; i < length; i++) {
				this.elementKeys[i] = ElementKey.createFromData(buffer);
			}
		}
		// The sequence number has no presence byte; being a primitive it is always present on the
		// wire.
		this.sequenceNumber = BufferCodec.readLong(buffer);
		if (buffer.get() == 0) {
			this.userStatuses = null;
		} else {
			// The length is checked before new LoginSessions[length], so a corrupt length cannot
			// request an array larger than the remaining byte count.
			int length = readArrayLength(buffer);
			this.userStatuses = new LoginSessions[length];
			for (int i = 0; i < length; i++) {
				this.userStatuses[i] = LoginSessions.fromBytes(buffer);
			}
		}
	}

	/**
	 * Reads an array length and rejects it unless it lies between 0 and buffer.remaining(),
	 * inclusive. For example, with 3 bytes left a length of 10 throws BufferUnderflowException,
	 * while 3 or 0 is accepted. Because each element takes at least one byte, this bound caps
	 * array allocation by the input size.
	 */
	private static int readArrayLength(ByteBuffer buffer) {
		int length = BufferCodec.readCompactInt(buffer);
		// every element occupies at least one byte of the remaining data
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.elementKeys == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// The length is written before the elements so the reader knows how many
			// createFromData calls to make.
			BufferCodec.putVarInt(this.elementKeys.length, buffer);
			for (ElementKey pair : this.elementKeys) {
				pair.toBytes(buffer);
			}
		}
		// This must sit between the two arrays to match the order the buffer constructor reads.
		BufferCodec.putLong(this.sequenceNumber, buffer);
		if (this.userStatuses == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(this.userStatuses.length, buffer);
			for (LoginSessions userOnlineStatus : this.userStatuses) {
				userOnlineStatus.toBytes(buffer);
			}
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		// Null arrays are left out of the text entirely rather than printed as null.
		if (this.elementKeys != null) {
			s = new StringBuilder(String.valueOf(s)).append("\t\tElementKey[")
					.append(this.elementKeys.length).append("]:\n").toString();
			for (ElementKey key : this.elementKeys) {
				s = new StringBuilder(String.valueOf(s)).append(
						"\t\t\tvar4: ").append(key).append("\n").toString();
			}
		}
		s = new StringBuilder(String.valueOf(s)).append("\t\tlong2: ").append(
				this.sequenceNumber).append("\n").toString();
		if (this.userStatuses != null) {
			s = new StringBuilder(String.valueOf(s)).append(
					"\t\tUserOnlineStatus[").append(this.userStatuses.length)
					.append("]:\n").toString();
			for (LoginSessions status : this.userStatuses) {
				s = new StringBuilder(String.valueOf(s)).append(
						"\t\t\tvar5: ").append(status).append("\n").toString();
			}
		}
		return s;
	}
}
