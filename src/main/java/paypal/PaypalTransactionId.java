/*
 * Wraps a single id string, compares and hashes instances by that string, and serializes it as at
 * most one tagged block after the superclass's data.
 */
package paypal;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class PaypalTransactionId extends SerialObject {
	private String id;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Null-safe: two instances with null ids are equal, and the getClass check means an
		// instance of a subclass never equals an instance of this class.
		return id != null ? id.equals(((PaypalTransactionId) o).id) : ((PaypalTransactionId) o).id == null;
	}

	@Override
	public String toString() {
		return "PaypalTransactionId{id=" + id + "}";
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: a null id hashes to 0, and any other id hashes to the
		// string's hash code.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public short getType() {
		return (short)316;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int bodyEnd = super.getSizeHint(buffer);
		byte numFields = buffer.get();
		for(int i=0; i<numFields; i++) {
			int blockLength = BufferCodec.readSerialized(buffer);
			int fieldId = buffer.getInt();
			int blockStart = buffer.position();
			switch (fieldId) {
			case 3355: {
				id = BufferCodec.readUtf16String(buffer);
				break;
			}
			default: {
				addBlock(buffer, blockLength, fieldId, bodyEnd);
			}
			}
			readBlock(buffer, blockStart, blockLength, fieldId);
		}
		return bodyEnd + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodyEnd = super.getBodySize(buffer);
		byte numFields = 0;
		int numFieldsOffset = reserveByte(buffer);
		// A null id writes no block and a count of 0; reading that back leaves id unchanged.
		if(id != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, 3355);
			BufferCodec.writeUtf16String(id, buffer);
			patchLength(buffer, cpt);
		}
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
