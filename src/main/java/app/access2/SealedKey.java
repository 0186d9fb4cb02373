/*
 * Holds an ElementKey encrypted under a SymmetricKey in a fixed 16-byte block, together with the
 * owner key taken from a PageIndex and a status byte. A seal is made new, remade from an old seal
 * under a different key (keeping owner and status), or read back from a buffer. decryptKey
 * reverses encryptKey, and toBytes writes the fields in the order the buffer constructor reads
 * them.
 */
package app.access2;

import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.security.exception.KeyVersionException;

import java.nio.ByteBuffer;

public class SealedKey {

	private byte[] encryptedKey;
	private ElementKey ownerKey;
	// 1 = created, 2 = activated
	private byte status;

	/**
	 * The assertion proves that the new seal decrypts back to signKey with the same key.
	 */
	public SealedKey(PageIndex index, SymmetricKey symKey, ElementKey signKey) {
		ownerKey = index.getKey();
		status = 1;
		encryptedKey = encryptKey(symKey, signKey);
		try {
			assert decryptKey(symKey).equals(signKey);
		} catch (KeyVersionException e) {
			assert false;
		}
	}

	/**
	 * Keeps the old owner and status and seals signKey again under owner.
	 */
	public SealedKey(SealedKey oldSeal, ElementKey signKey, SymmetricKey owner) {
		this.ownerKey = oldSeal.getOwnerKey();
		status = oldSeal.status;
		encryptedKey = encryptKey(owner, signKey);
		try {
			assert decryptKey(owner).equals(signKey);
		} catch (KeyVersionException e) {
			assert false;
		}
	}

	public SealedKey(ByteBuffer buffer) {
		status = buffer.get();
		assert status == 1 || status == 2;               	
		ownerKey = ElementKey.createFromData(buffer);
		// Always exactly 16 bytes, the size that encryptKey produces.
		encryptedKey = new byte[16];
		buffer.get(encryptedKey);
	}

	private byte[] encryptKey(SymmetricKey symKey, ElementKey signKey) {
		// The buffer holds type byte 1, then the key's bytes, and the rest stays zero. clear
		// resets the position to 0 so that all 16 bytes are encrypted.
		ByteBuffer data = ByteBuffer.allocate(16);
		data.put((byte) 1);
		signKey.toBytes(data);
		data.clear();
		return symKey.encryptRaw(data).array();
	}

	public void markActivated() {
		status = 2;
	}

	public boolean isActivated() {
		if (status == 2) {
			return true;
		} else {
			return false;
		}
	}

	public ElementKey getOwnerKey() {
		return ownerKey;
	}

	public ElementKey decryptKey(SymmetricKey parentKey) throws KeyVersionException {
		ByteBuffer data = parentKey.decryptRaw(ByteBuffer.wrap(
				encryptedKey));
		// A nonzero int at offset 12 is treated as a key-version mismatch, and only a zero there
		// leads to parsing type byte 1 and the key.
		if (data.getInt(12) == 0) {
			byte keyType = data.get();
			assert keyType == 1;
			ElementKey elementKey = ElementKey.createFromData(data);
			assert elementKey.getElementType() == 11;
			return elementKey;
		}
		throw new KeyVersionException("");
	}

	public static SealedKey readFrom(ByteBuffer buffer) {
		return new SealedKey(buffer);
	}
	
	public void toBytes(ByteBuffer buffer) {
		buffer.put(status);
		ownerKey.toBytes(buffer);
		buffer.put(encryptedKey);
	}

}
