/*
 * Carries three element keys, an optional int array, an optional LinkEntry array and a signed
 * access proof, bracketed by two start signatures and two end signatures, and partitions by the
 * first key. The only constructor decodes from a buffer, and toBytes writes the same fields in the
 * same order: signatureStart, signatureStartCopy, accessProof, the three keys, intValues,
 * encryptedLinks, signatureEnd, signatureEndCopy. Each field sits behind a presence byte, and each
 * present array then carries an element count followed by its elements. onReady stores a fresh
 * ClearMessage in state, which is not serialized.
 */
package app.messages3;

import app.element3.LinkEntry;
import app.protocol.SignedMessage;
import app.rpc.command.ReadyCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedLinksMessage extends BaseMessage implements ReadyCallback {

	private ElementKey firstKey;

	private ElementKey secondKey;

	private ElementKey thirdKey;

	private ClearMessage state;

	private LinkEntry[] encryptedLinks; // may be null
	private int[] intValues; // may be null

	private SignedMessage accessProof;

	private AbstractSignedMessage signatureStart;
	private AbstractSignedMessage signatureStartCopy;
	private AbstractSignedMessage signatureEnd;
	private AbstractSignedMessage signatureEndCopy;

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public void onReady() {
		state = new ClearMessage();
	}

	/**
	 * Routing uses firstKey only; the other two keys and the arrays do not affect it.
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
	public SignedLinksMessage(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		if (buffer.get() == 0) {
			signatureStart = null;
		} else {
			signatureStart = AbstractSignedMessage.readMessage(buffer);
		}

		if (buffer.get() == 0) {
			signatureStartCopy = null;
		} else {
			signatureStartCopy = AbstractSignedMessage.readMessage(buffer);
		}

		if (buffer.get() == 0) {
			accessProof = null;
		} else {
			accessProof = (SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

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

		if (buffer.get() == 0) {
			thirdKey = null;
		} else {
			thirdKey = ElementKey.createFromData(buffer);
		}

		// A zero presence byte leaves intValues null, which is distinct from a present array of
		// length zero, written as presence byte 1 and a count of 0.
		if (buffer.get() == 0) {
			intValues = null;
		} else {
			// The count is checked before allocation, so the array is never longer than the number
			// of bytes still left in the buffer.
			final int size = readArraySize(buffer);
			intValues = new int[size];
			for (int i = 0; i < size; i++) {
				intValues[i] = BufferCodec.readIntValue(buffer);
			}
		}

		if (buffer.get() == 0) {
			encryptedLinks = null;
		} else {
			final int size = readArraySize(buffer);
			encryptedLinks = new LinkEntry[size];
			for (int i = 0; i < size; i++) {
				encryptedLinks[i] = LinkEntry.read(buffer);
			}
		}

		if (buffer.get() == 0) {
			signatureEnd = null;
		} else {
			signatureEnd = AbstractSignedMessage.readMessage(buffer);
		}

		if (buffer.get() == 0) {
			signatureEndCopy = null;
		} else {
			signatureEndCopy = AbstractSignedMessage.readMessage(buffer);
		}
	}

	/**
	 * Reads an element count; every element takes at least one byte of the
	 * remaining buffer.
	 */
	private static int readArraySize(final ByteBuffer buffer) {
		final int size = BufferCodec.readCompactInt(buffer);
		// Example with 5 bytes remaining: a count of 5 passes, while a count of 6 or -1 throws
		// BufferUnderflowException before any array is created.
		if (size < 0 || size > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return size;
	}

	@Override
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		if (signatureStart == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signatureStart.toBytes(buffer);
		}

		if (signatureStartCopy == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signatureStartCopy.toBytes(buffer);
		}

		if (accessProof == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			accessProof.toBytes(buffer);
		}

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

		if (thirdKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			thirdKey.toBytes(buffer);
		}

		if (intValues == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// The length goes ahead of the elements so the reader knows how many values follow;
			// each element is then written with putInt.
			BufferCodec.putVarInt(intValues.length, buffer);
			for (final int element : intValues) {
				BufferCodec.putInt(element, buffer);
			}
		}

		if (encryptedLinks == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(encryptedLinks.length, buffer);
			// Each entry must be non-null, since its toBytes is called directly; a present array
			// cannot hold null entries.
			for (final LinkEntry element : encryptedLinks) {
				element.toBytes(buffer);
			}
		}

		if (signatureEnd == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signatureEnd.toBytes(buffer);
		}

		if (signatureEndCopy == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signatureEndCopy.toBytes(buffer);
		}

	}

	@Override
	public String toString() {
		String ret = super.toString();

		ret += "\t\taaaaSignatureStartMarker: " + signatureStart + "\n";
		ret += "\t\taaaSignatureStartMarker: " + signatureStartCopy + "\n";
		ret += "\t\taccessproof6: " + accessProof + "\n";
		ret += "\t\telementkey1: " + firstKey + "\n";
		ret += "\t\telementkey2: " + secondKey + "\n";
		ret += "\t\telementkey3: " + thirdKey + "\n";

		// A null array prints nothing, while an empty one prints only its header line with a
		// length of 0.
		if (intValues != null) {
			ret += "\t\tint[" + intValues.length + "]:\n";
			for (final int element : intValues) {
				ret += "\t\t\tvar4: " + element + "\n";
			}
		}

		if (encryptedLinks != null) {
			ret += "\t\tSingleEncryptedLink[" + encryptedLinks.length + "]:\n";
			for (final LinkEntry element : encryptedLinks) {
				ret += "\t\t\tvar5: " + element + "\n";
			}
		}

		ret += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
		ret += "\t\tzzzzSignatureEndMarker: " + signatureEndCopy + "\n";

		return ret;
	}

}
