/*
 * Serializes an element key placed between two optional signatures as message type 70, and
 * getResult reports a PartitioningKey built from that key. The ByteBuffer constructor and toBytes
 * walk the same fixed order: start signature, key, end signature, each behind a presence byte. Any
 * new field must go into both methods at the same position. As a ReconnectCallback, onReconnect
 * replaces the aux field with a fresh FlushMessage.
 */
package app.messages3;

import app.rpc.command.ReconnectCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import java.nio.ByteBuffer;

public class ElementKeyMessage2 extends BaseMessage implements ReconnectCallback {

	private ElementKey elementKey;

	private AbstractSignedMessage startSignature;

	private AbstractSignedMessage endSignature;

	private FlushMessage aux;

	public byte getType() {
		return 70;
	}

	public void onReconnect() {
		aux = new FlushMessage();
	}

	@Override
	public PartitioningKey getResult() {
		// When the key's presence byte was 0, elementKey is null, and that null is passed to
		// PartitioningKey as it is.
		return new PartitioningKey(elementKey);
	}

	public ElementKeyMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			if (buffer.get() == 0) {
				startSignature = null;
			} else {
				startSignature = AbstractSignedMessage.readMessage(buffer);
			}
			if (buffer.get() == 0) {
				elementKey = null;
			} else {
				elementKey = ElementKey.createFromData(buffer);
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
		if (endSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			endSignature.toBytes(buffer);
		}
	}

	public String toString() {
		String result = super.toString();

		{
			result += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
			result += "\t\telementkey1: " + elementKey + "\n";
			result += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		}

		return result;
	}
}
