/*
 * A type code 14 message built only from a ByteBuffer. It carries four optional sections in a
 * fixed order: a start signature, an ElementKey array, a HashKey array and an end signature. Each
 * section begins with a presence byte, and each array also carries a count that is checked against
 * the remaining bytes. As a SignedKeyListHandler it wraps received quota adjustments in a
 * QuotaMessage, and getResult always returns PartitioningKey.ZERO whatever the contents.
 */
package messages5;

import app.upload.KeyOffsetList;
import handlers.SignedKeyListHandler;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedKeyListMessage extends BaseMessage implements SignedKeyListHandler {
	private HashKey[] hashKeys;

	private ElementKey[] elementKeys;

	private AbstractSignedMessage startSignature;

	private AbstractSignedMessage endSignature;

	private QuotaMessage quotaAdjustments;

	@Override
	public byte getType() {
		return 14;
	}

	@Override
	public void setQuotaAdjustments(KeyOffsetList quotaAdjustments) {
		// Each call replaces the previous QuotaMessage.
		this.quotaAdjustments = new QuotaMessage(quotaAdjustments);
	}

	@Override
	public PartitioningKey getResult() {
		// The result does not depend on any field of the message.
		return PartitioningKey.ZERO;
	}

	public SignedKeyListMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// The reading order is start signature, element keys, hash keys, end signature. Each
		// section is read only after the previous one, so changing one side without the other
		// misreads everything after it.
		if (b.get() == 0)
			this.startSignature = null;
		else
			this.startSignature = AbstractSignedMessage.readMessage(b);
		if (b.get() != 0) {
			// readCount fails before the array is allocated, so a corrupt count cannot cause an
			// oversized allocation.
			int size = readCount(b);
			this.elementKeys = new ElementKey[size];
			for (int i = 0; i < size; ++i) {
				this.elementKeys[i] = ElementKey.createFromData(b);
			}
		} else
			this.elementKeys = null;
		if (b.get() != 0) {
			int size = readCount(b);
			this.hashKeys = new HashKey[size];
			for (int i = 0; i < size; ++i) {
				this.hashKeys[i] = HashKey.createFromData(b);
			}
		} else
			this.hashKeys = null;
		if (b.get() == 0)
			this.endSignature = null;
		else
			this.endSignature = AbstractSignedMessage.readMessage(b);
	}

	/**
	 * Decodes a compact count and rejects it if it is negative or exceeds the bytes left. For
	 * example, with 4 bytes remaining a count of 4 passes and a count of 5 throws
	 * BufferUnderflowException.
	 */
	private static int readCount(ByteBuffer b) {
		int size = BufferCodec.readCompactInt(b);
		if (size < 0 || size > b.remaining())
			throw new BufferUnderflowException();
		return size;
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
		if (this.startSignature == null)
			b.put((byte) 0);
		else {
			b.put((byte) 1);
			this.startSignature.toBytes(b);
		}
		// A null array writes only a 0 byte. An empty array writes 1 and a count of 0, so the two
		// stay distinct after decoding.
		if (this.elementKeys != null) {
			b.put((byte) 1);
			BufferCodec.putVarInt(this.elementKeys.length, b);
			ElementKey[] keys;
			int length = (keys = this.elementKeys).length;
			for (int i = 0; i < length; ++i) {
				ElementKey key = keys[i];
				key.toBytes(b);
			}
		} else
			b.put((byte) 0);
		// This has the same layout as the element keys: a presence byte, a count, and then each
		// key's own bytes.
		if (this.hashKeys != null) {
			b.put((byte) 1);
			BufferCodec.putVarInt(this.hashKeys.length, b);
			HashKey[] keys;
			int length = (keys = this.hashKeys).length;
			for (int i = 0; i < length; ++i) {
				HashKey key = keys[i];
				key.toBytes(b);
			}
		} else
			b.put((byte) 0);
		// The end signature is written last, matching the final read in the ByteBuffer
		// constructor.
		if (this.endSignature == null)
			b.put((byte) 0);
		else {
			b.put((byte) 1);
			this.endSignature.toBytes(b);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		// The signatures are printed first and last, around the two key lists, with null printed
		// for a missing signature.
		s = String.valueOf(s) + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
		if (this.elementKeys != null) {
			s = String.valueOf(s) + "\t\tElementKey[" + this.elementKeys.length + "]:" + "\n";
			ElementKey[] keys;
			int length = (keys = this.elementKeys).length;
			for (int i = 0; i < length; ++i) {
				ElementKey key = keys[i];
				s = String.valueOf(s) + "\t\t\tvar4: " + key + "\n";
			}
		}
		if (this.hashKeys != null) {
			s = String.valueOf(s) + "\t\tHashKey[" + this.hashKeys.length + "]:" + "\n";
			HashKey[] keys;
			int length = (keys = this.hashKeys).length;
			for (int i = 0; i < length; ++i) {
				HashKey key = keys[i];
				s = String.valueOf(s) + "\t\t\tvar5: " + key + "\n";
			}
		}
		s = String.valueOf(s) + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
		return s;
	}
}
