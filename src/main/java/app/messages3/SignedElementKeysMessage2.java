/*
 * Message type 12 carrying two element keys between optional start and end signatures, with
 * getResult partitioning by the first key only. The ByteBuffer constructor and toBytes walk start
 * signature, first key, second key, end signature, each behind a presence byte. As a
 * FlushCallback, onFlushed sets aux to a new StopMessage.
 */
package app.messages3;

import app.rpc.command.FlushCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import java.nio.ByteBuffer;

public class SignedElementKeysMessage2 extends BaseMessage implements
		FlushCallback {
	private ElementKey elementKey;

	private ElementKey elementKey2;

	private AbstractSignedMessage startSignature;

	private AbstractSignedMessage endSignature;

	private StopMessage aux;

	public byte getType() {
		return 12;
	}

	public void onFlushed() {
		aux = new StopMessage();
	}

	@Override
	public PartitioningKey getResult() {
		// getResult ignores elementKey2 entirely.
		return new PartitioningKey(elementKey);
	}

	public SignedElementKeysMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			if (buffer.get() == 0) {
				startSignature = null;
			} else {
				startSignature = AbstractSignedMessage.readMessage(buffer);
			}
			// Both keys use the same type and reader, so only their position tells them apart.
			// Swapping these blocks here or in toBytes would exchange the keys with no error.
			if (buffer.get() == 0) {
				elementKey = null;
			} else {
				elementKey = ElementKey.createFromData(buffer);
			}
			if (buffer.get() == 0) {
				elementKey2 = null;
			} else {
				elementKey2 = ElementKey.createFromData(buffer);
			}
			if (buffer.get() == 0) {
				endSignature = null;
			} else {
				endSignature = AbstractSignedMessage.readMessage(buffer);
			}
		}
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (startSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			startSignature.toBytes(buffer);
		}
		if (elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		if (elementKey2 == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			elementKey2.toBytes(buffer);
		}
		if (endSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			endSignature.toBytes(buffer);
		}
	}

	/**
	 * Appends the fields in wire order after the base class text.
	 */
	public String toString() {
		String result = super.toString();

		{
			result += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
			result += "\t\telementkey1: " + elementKey + "\n";
			result += "\t\telementkey2: " + elementKey2 + "\n";
			result += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		}

		return result;
	}
}
