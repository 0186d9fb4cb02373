/*
 * Serializes an int and three optional strings between start and end signatures, and decodes the
 * same layout in its ByteBuffer constructor, the only constructor shown. After the base header
 * come the start signature, the int, the three strings and the end signature; the int has no
 * presence byte while every other field has one. A timeout callback builds a ShutdownMessage into
 * details, which stays out of both the wire format and toString.
 */
package messages3;

import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.data.PartitioningKey;
import app.identity.rpc.TimeoutListener;

import java.nio.ByteBuffer;

public class IntStringMessage extends AbstractMessage implements TimeoutListener {

	// fields
	private String string1;
	private String string2;
	private String string3;
	private int int4;

	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private ShutdownMessage details;

	@Override
	public byte getType() {
		return (byte) 42;
	}

	@Override
	public void onTimeout() {
		details = new ShutdownMessage();
	}
	
	/**
	 * getPartitioningKey() always throws NotPossibleException.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * The int is read right after the start signature's flag and body, so wire order differs from
	 * field declaration order. Reading the strings before the int would misplace every field after
	 * the start signature.
	 */
	public IntStringMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the signature
		if (buffer.get() == ((byte) 0)) {

			startSignature = null;

		} else {

			startSignature = AbstractSignedMessage.readMessage(buffer);

		}

		// read the int
		int4 = BufferCodec.readIntValue(buffer);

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
	 * Example: with int4 = 5 and all references null, the body is 0, then the int as encoded by
	 * BufferCodec.putInt, then 0, 0, 0, 0.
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

		// add the int
		BufferCodec.putInt(int4, buffer);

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
	 * Lists the fields in wire order rather than declaration order.
	 */
	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
		returnString += "\t\tint4: " + int4 + "\n";
		returnString += "\t\tstring1: " + string1 + "\n";
		returnString += "\t\tstring2: " + string2 + "\n";
		returnString += "\t\tstring3: " + string3 + "\n";
		returnString += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		return returnString;
	}
}
