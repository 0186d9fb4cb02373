/*
 * Carries three element keys, an action, an access proof, optional int and LinkEntry arrays, and
 * two nested signature pairs as message type 26, routed by a partitioning key built from the first
 * element key. The wire order is the outer start signature, the inner start signature, the payload
 * fields, then the inner end and the outer end, so the inner pair sits inside the outer one. Every
 * field is preceded by a presence byte, and array lengths are checked against the remaining bytes
 * before allocation. As a LoginCallback, it records a FlushMessage2 that is kept in memory only.
 */
package app.messages3;

import app.element3.LinkEntry;
import app.protocol.SignedMessage;
import app.rpc.command.LoginCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NotificationMessage extends BaseMessage implements LoginCallback {

	private ElementKey elementKey;
	private ElementKey secondaryKey;
	private ElementKey tertiaryKey;
	private LinkEntry[] links;
	private int[] ints;
	private Action action;
	private SignedMessage accessProof;
	private AbstractSignedMessage signature;
	private AbstractSignedMessage signatureEnd;
	private AbstractSignedMessage outerSignature;
	private AbstractSignedMessage outerSignatureEnd;
	/**
	 * Set only by onLogin and never serialized or printed, so decoded instances start with it
	 * null.
	 */
	private FlushMessage2 state;
	
	@Override
	public byte getType() {
		return 26;
	}

	public void onLogin() {
		state = new FlushMessage2();
	}
	
	@Override
	public PartitioningKey getPartitioningKey() {
		return new PartitioningKey(elementKey);
	}

	public NotificationMessage(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		if (buffer.get() == 0) {
			outerSignature = null;
		} else {
			outerSignature = AbstractSignedMessage.readMessage(buffer);
		}
		if (buffer.get() == 0) {
			signature = null;
		} else {
			signature = AbstractSignedMessage.readMessage(buffer);
		}
		if (buffer.get() == 0) {
			accessProof = null;
		} else {
			accessProof = ((SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
		}
		if (buffer.get() == 0) {
			action = null;
		} else {
			action = com.lanladex.domain.notifications.data.Action.fromBytes(buffer);
		}
		if (buffer.get() == 0) {
			elementKey = null;
		} else {
			elementKey = ElementKey.createFromData(buffer);
		}
		if (buffer.get() == 0) {
			secondaryKey = null;
		} else {
			secondaryKey = ElementKey.createFromData(buffer);
		}
		if (buffer.get() == 0) {
			tertiaryKey = null;
		} else {
			tertiaryKey = ElementKey.createFromData(buffer);
		}
		// The presence test is written the other way round here compared with the scalar fields,
		// but the meaning is the same: nonzero means a compact length follows, then that many
		// ints. A length of 0 decodes to a zero-length array, not null, so null and empty stay
		// distinct.
		if (buffer.get() != 0) {
			int intsSize = checkedSize(BufferCodec.readCompactInt(buffer), buffer);
			ints = new int[intsSize];
			for (int i = 0; i < intsSize; i++) {
				ints[i] = BufferCodec.readIntValue(buffer);
			}
		} else {
			ints = null;
		}
		if (buffer.get() != 0) {
			int linksSize = checkedSize(BufferCodec.readCompactInt(buffer), buffer);
			links = new LinkEntry[linksSize];
			for (int i = 0; i < linksSize; i++) {
				links[i] = LinkEntry.read(buffer);
			}
		} else {
			links = null;
		}
		if (buffer.get() == 0) {
			signatureEnd = null;
		} else {
			signatureEnd = AbstractSignedMessage.readMessage(buffer);
		}
		if (buffer.get() == 0) {
			outerSignatureEnd = null;
		} else {
			outerSignatureEnd = AbstractSignedMessage.readMessage(buffer);
		}
	}

	/**
	 * Rejects a negative length, or one larger than the number of bytes still in the buffer, by
	 * throwing BufferUnderflowException before any array is allocated. This bounds the allocation
	 * by the buffer size. For example, with 10 bytes left, a length of 50 fails at once, while a
	 * length of 0 passes and yields an empty array.
	 */
	private static int checkedSize(int size, ByteBuffer buffer) {
		if (size < 0 || size > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return size;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		if (outerSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			outerSignature.toBytes(buffer);
		}
		if (signature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signature.toBytes(buffer);
		}
		if (accessProof == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			accessProof.toBytes(buffer);
		}
		if (action == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			action.toBytes(buffer);
		}
		if (elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		if (secondaryKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			secondaryKey.toBytes(buffer);
		}
		if (tertiaryKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			tertiaryKey.toBytes(buffer);
		}
		// A present array is written as a 1 byte, its length via putVarInt, then each element in
		// order. A null array is just a single 0 byte.
		if (ints != null) {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(ints.length, buffer);
			for (int tupel : ints) {
				BufferCodec.putInt(tupel, buffer);
			}
		} else {
			buffer.put((byte) 0);
		}
		if (links != null) {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(links.length, buffer);
			for (LinkEntry tupel : links) {
				tupel.toBytes(buffer);
			}
		} else {
			buffer.put((byte) 0);
		}
		if (signatureEnd == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signatureEnd.toBytes(buffer);
		}
		if (outerSignatureEnd == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			outerSignatureEnd.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\taaaaSignatureStartMarker: " + this.outerSignature + "\n";
		result = result + "\t\taaaSignatureStartMarker: " + this.signature + "\n";
		result = result + "\t\taccessproof7: " + this.accessProof + "\n";
		result = result + "\t\taction6: " + this.action + "\n";
		result = result + "\t\telementkey1: " + this.elementKey + "\n";
		result = result + "\t\telementkey2: " + this.secondaryKey + "\n";
		result = result + "\t\telementkey3: " + this.tertiaryKey + "\n";
		// Array sections are printed only when present. A null array leaves no line at all, while
		// an empty one prints only its header with a count of 0.
		if (ints != null) {
			result = result + "\t\tint[" + ints.length + "]:\n";
			for (int x : ints) {
				result = result + "\t\t\tvar4: " + x + "\n";
			}
		}
		if (links != null) {
			result = result + "\t\tSingleEncryptedLink[" + links.length + "]:\n";
			for (LinkEntry x : links) {
				result = result + "\t\t\tvar5: " + x + "\n";
			}
		}
		result = result + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
		result = result + "\t\tzzzzSignatureEndMarker: " + this.outerSignatureEnd + "\n";
		return result;
	}
}
