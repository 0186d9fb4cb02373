/*
 * Wraps one OwnedPayloadRecord together with its encrypted form. An entry built from a record and
 * key encrypts only when it is serialized or compared. An entry read from bytes holds only
 * ciphertext until resolve decrypts it, so getElement needs resolve first.
 */
package app.element3;

import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import cipher.SymmetricKey;

import java.nio.ByteBuffer;

public class LinkEntry implements Cloneable {

	private OwnedPayloadRecord element;

	private SymmetricKey cipher;
	private ByteBuffer encoded;
	private SizedKeyBuffer signature;


	public LinkEntry(OwnedPayloadRecord element, SymmetricKey key) {
		assert element != null;
		this.element = element;
		this.cipher = key;
	}

	private LinkEntry(ByteBuffer data) {
		byte version = data.get();
		assert version == 1 || version == 2;
		// The length is a signed short, so an entry holds at most Short.MAX_VALUE ciphertext
		// bytes.
		short length = data.getShort();
		this.encoded = ByteBuffer.allocate(length);
		int oldLimit = data.limit();
		data.limit(data.position() + length);
		this.encoded.put(data);
		data.limit(oldLimit);
		// put left encoded at its end; flip makes the copied bytes readable.
		this.encoded.flip();
		if (version == 2){
			this.signature = SizedKeyBuffer.fromBuffer(data);
		}
	}

	public void resolve(SymmetricKey cipher) {
		if (this.element == null){
			ByteBuffer resolveBuffer = cipher.decrypt(encoded, null);
			// flip moves encoded back to its start with the limit at the current position, keeping
			// the ciphertext readable for toBytes and equals after decrypt has read it.
			this.encoded.flip();
			this.element = OwnedPayloadRecord.fromBytes(resolveBuffer);
		}
		assert this.element != null;
	}


	public OwnedPayloadRecord getElement() {
		assert this.element != null;
		return this.element;
	}



	public void toBytes(ByteBuffer data) {
		data.put(this.signature == null ? (byte) 1 : 2); // version
		this.ensureEncoded();
		assert encoded.remaining() <= Short.MAX_VALUE;
		data.putShort((short)encoded.remaining());
		data.put(encoded);
		encoded.flip(); // reset for next messages
		if (this.signature != null){
			this.signature.toBytes(data);
		}
	}

	@Override
	public boolean equals(Object obj) {
		LinkEntry other = (LinkEntry) obj;
		this.ensureEncoded();
		other.ensureEncoded();
		// Equality compares the remaining ciphertext bytes, so each side is encrypted first if
		// needed.
		return this.encoded.equals(other.encoded);
	}

	private void ensureEncoded() {
		if (this.encoded == null){
			// encryption of element payload (record)
			ByteBuffer tmpData = ByteBuffer.allocate(this.element.getLength());
			this.element.toBytes(tmpData);
			assert tmpData.remaining() == 0;
			tmpData.flip();
			this.encoded = this.cipher.encrypt(tmpData, null);
			assert this.encoded.remaining() >= this.element.getLength();
		}
	}

	@Override
	public LinkEntry clone() {
		try {
			LinkEntry clone = (LinkEntry) super.clone();
			// super.clone copies encoded, cipher and signature by reference; only the record is
			// cloned.
			clone.element = this.element == null ? null : this.element.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public static LinkEntry read(ByteBuffer data) {
		return new LinkEntry(data);
	}


}
