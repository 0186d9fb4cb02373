/*
 * Serializes two element keys and four optional strings between a start and an end signature, and
 * decodes the same layout in its ByteBuffer constructor. After the base header the wire order is
 * start signature, both keys, the four strings, then end signature, each behind a presence byte
 * that is 0 for null and 1 when written. firstString is declared first but goes on the wire after
 * the keys. A tag callback wraps its string in a StringValueMessage held in payload, which stays
 * outside the wire format.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.data.PartitioningKey;
import app.identity.rpc.TagListener;

import java.nio.ByteBuffer;

public class KeyedRecordMessage extends AbstractMessage implements
		TagListener {

	// fields
	private String firstString;
	private ElementKey firstKey;
	private ElementKey secondKey;
	private String secondString;
	private String thirdString;
	private String fourthString;

	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private StringValueMessage payload;

	@Override
	public byte getType() {
		return (byte) 82;
	}

	/**
	 * Replaces any earlier payload on each call.
	 */
	@Override
	public void onTag(String object) {
		payload = new StringValueMessage(object);
	}
	
	/**
	 * This message has no partitioning key, so getPartitioningKey() always throws NotPossibleException.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * Any nonzero presence byte counts as present. No field carries a tag, so any field added or
	 * moved here must be matched in toBytes, or every later field is read from the wrong offset.
	 */
	public KeyedRecordMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the signature
		if (buffer.get() == ((byte) 0)) {

			startSignature = null;

		} else {

			startSignature = AbstractSignedMessage.readMessage(buffer);

		}

		// read the key
		if (buffer.get() == ((byte) 0)) {

			firstKey = null;

		} else {

			firstKey = ElementKey.createFromData(buffer);

		}

		// read the key
		if (buffer.get() == ((byte) 0)) {

			secondKey = null;

		} else {

			secondKey = ElementKey.createFromData(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			firstString = null;

		} else {

			firstString = BufferCodec.readUtf16String(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			secondString = null;

		} else {

			secondString = BufferCodec.readUtf16String(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			thirdString = null;

		} else {

			thirdString = BufferCodec.readUtf16String(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			fourthString = null;

		} else {

			fourthString = BufferCodec.readUtf16String(buffer);

		}

		// read the signature
		if (buffer.get() == ((byte) 0)) {

			endSignature = null;

		} else {

			endSignature = AbstractSignedMessage.readMessage(buffer);

		}

	}

	/**
	 * Example: with only secondKey and fourthString set, the body is 0, 0, then 1 and the key's
	 * bytes, then 0, 0, 0, then 1 and the string's UTF-16 encoding, and finally 0 for the missing
	 * end signature.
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

		// add the key
		if (firstKey == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			firstKey.toBytes(buffer);

		}

		// add the key
		if (secondKey == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			secondKey.toBytes(buffer);

		}

		// add the string
		if (firstString == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(firstString, buffer);

		}

		// add the string
		if (secondString == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(secondString, buffer);

		}

		// add the string
		if (thirdString == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(thirdString, buffer);

		}

		// add the string
		if (fourthString == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(fourthString, buffer);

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
	 * The labels are fixed text: firstKey prints as elementkey2, firstString as string1 and
	 * secondString as string4.
	 */
	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
		returnString += "\t\telementkey2: " + firstKey + "\n";
		returnString += "\t\telementkey3: " + secondKey + "\n";
		returnString += "\t\tstring1: " + firstString + "\n";
		returnString += "\t\tstring4: " + secondString + "\n";
		returnString += "\t\tstring5: " + thirdString + "\n";
		returnString += "\t\tstring6: " + fourthString + "\n";
		returnString += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		return returnString;
	}
}
