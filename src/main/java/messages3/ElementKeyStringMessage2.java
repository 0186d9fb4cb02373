/*
 * Serializes an element key and three optional strings between a start and an end signature, and
 * reads the same layout back in its ByteBuffer constructor. Each of the six fields is written as a
 * presence byte, 0 for null and 1 otherwise, followed by the value; strings go through
 * BufferCodec's UTF-16 codec. Only the ByteBuffer constructor is present, so instances come from
 * decoding. The shutdown callback builds a TriggerMessage into details, which is not serialized
 * and not shown by toString.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.data.PartitioningKey;
import app.identity.rpc.ShutdownListener;

import java.nio.ByteBuffer;

public class ElementKeyStringMessage2 extends AbstractMessage implements
		ShutdownListener {

	// fields
	private ElementKey elementKey;
	private String string1;
	private String string2;
	private String string3;

	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private TriggerMessage details;

	@Override
	public byte getType() {
		return (byte) 40;
	}

	@Override
	public void onShutdown() {
		details = new TriggerMessage();
	}
	
	/**
	 * getPartitioningKey() always throws NotPossibleException, because this message has no partitioning key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * The base constructor consumes its own header first. The fields then follow in wire order:
	 * start signature, element key, string1, string2, string3, end signature. No field carries a
	 * tag, so reading one out of order would shift every later read.
	 */
	public ElementKeyStringMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the signature
		if (buffer.get() == ((byte) 0)) {

			startSignature = null;

		} else {

			startSignature = AbstractSignedMessage.readMessage(buffer);

		}

		// read the element key
		if (buffer.get() == ((byte) 0)) {

			elementKey = null;

		} else {

			elementKey = ElementKey.createFromData(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			string1 = null;

		} else {

			string1 = BufferCodec.readUtf16String(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			string2 = null;

		} else {

			string2 = BufferCodec.readUtf16String(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			string3 = null;

		} else {

			string3 = BufferCodec.readUtf16String(buffer);

		}

		// read the signature
		if (buffer.get() == ((byte) 0)) {

			endSignature = null;

		} else {

			endSignature = AbstractSignedMessage.readMessage(buffer);

		}

	}

	/**
	 * Mirrors the read order after the base header. Example: with only string2 set, the body is 0,
	 * 0, 0, then 1 and string2's encoded bytes, then 0, 0: six presence bytes and one value.
	 */
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// add the signature
		if (startSignature == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			startSignature.toBytes(buffer);

		}

		// add the element key
		if (elementKey == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			elementKey.toBytes(buffer);

		}

		// add the string
		if (string1 == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(string1, buffer);

		}

		// add the string
		if (string2 == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(string2, buffer);

		}

		// add the string
		if (string3 == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(string3, buffer);

		}

		// add the signature
		if (endSignature == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			endSignature.toBytes(buffer);

		}

	}

	/**
	 * The labels are fixed text and do not follow the field names; for example, string1's value
	 * appears under string2.
	 */
	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
		returnString += "\t\telementkey1: " + elementKey + "\n";
		returnString += "\t\tstring2: " + string1 + "\n";
		returnString += "\t\tstring3: " + string2 + "\n";
		returnString += "\t\tstring4: " + string3 + "\n";
		returnString += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		return returnString;
	}
}
