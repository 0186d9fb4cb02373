/*
 * Holds a content key in one of two forms: a symmetric EncryptedKey under a parent key, or a lazy
 * SealedPayload that only a private key opens. The type byte records which form is held and
 * whether the primary element key has a fixed version. resolveKey converts a lazy envelope to the
 * symmetric form on first use, and toBytes writes whichever form is current. The primary cipher
 * holds the resolved key again under a local key.
 */
package keys;

import cipher.EncryptedKey;
import cipher.SymmetricKey;

import crypto2.PrivateKey;
import crypto2.PublicKey;
import crypto2.SealedPayload;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;

import java.nio.ByteBuffer;

public class KeyEnvelope implements Cloneable {
	private int version;
	private byte type;
	private ElementKey elementKey;
	private EncryptedKey primaryCipher;
	private EncryptedKey cipher;
	private SealedPayload lazyCipher;

	/*
	 * Types:
	 * 1 key with a fixed version as primary element key
	 * 2 key with variable version as primary element
	 * 3 lazy key with a fixed version as primary element key
	 * 4 lazy key with a variable version as primary element key
	 */

	public KeyEnvelope(ByteBuffer buf) {
		// Types 1 and 2 read a symmetric cipher, and types 3 and 4 read a sealed payload; the odd
		// types mark a fixed version.
		type = buf.get();
		assert type >= 1 && type <=4;

		version = buf.getInt();
		primaryCipher = EncryptedKey.fromBuffer(buf);
		if (hasLazyKey())
			lazyCipher = SealedPayload.fromBuffer(buf);
		else
			cipher = EncryptedKey.fromBuffer(buf);
		elementKey = ElementKey.createFromData(buf);
	}

	private boolean hasLazyKey() {
		return (type == 3) | (type == 4);
	}

	public boolean hasFixedKey() {
		return type == 1 | type == 3;
	}

	public void setElementKey(PrivateKey myKey, SymmetricKey contentKey,
			ElementKey elementKey, SymmetricKey localKey) throws KeyVersionException {
		SymmetricKey key = resolveKey(myKey, contentKey);
		primaryCipher = new EncryptedKey(key, localKey);
		this.elementKey = elementKey;
	}

	public SymmetricKey resolveKey(PrivateKey fscKey,
			SymmetricKey parentKey) throws KeyVersionException {
		if (cipher == null) {
			SymmetricKey contentKey = lazyCipher.decrypt(fscKey);
			cipher = new EncryptedKey(parentKey, contentKey);
			lazyCipher = null;
			if(hasLazyKey())
				type = hasFixedKey() ? (byte) 1 : (byte) 2;
			return contentKey;
		} else {
			return cipher.decryptKey(parentKey);
		}
	}

	public SymmetricKey lookupKey(SymmetricKey parentKey,
			PrivateKey accountKey) throws KeyVersionException {
		// Unlike resolveKey, this leaves a lazy envelope unchanged and repeats the private-key
		// decryption on each call.
		if(cipher == null)
			return lazyCipher.decrypt(accountKey);
		else
			return cipher.decryptKey(parentKey);
	}

	public void checkLazyKey(PublicKey publicKey, SymmetricKey key) {
		if (lazyCipher != null) {
			SealedPayload cipher = new SealedPayload(publicKey, key);
			// the result of the comparison is not used
			cipher.equals(lazyCipher);
		}
	}

	public SymmetricKey decryptPrimary(SymmetricKey parentKey) throws KeyVersionException {
		return primaryCipher.decryptKey(parentKey);
	}

	public ElementKey getElementKey() {
		return elementKey;
	}

	@Override
	public KeyEnvelope clone() {
		try {
			// The copy is shallow and shares the cipher objects and element key, but resolving one
			// envelope reassigns only its own fields.
			return (KeyEnvelope) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}


	public static KeyEnvelope read(ByteBuffer buf) {
		return new KeyEnvelope(buf);
	}

	public void toBytes(ByteBuffer buf) {
		buf.put(type);
		buf.putInt(version);
		primaryCipher.toBytes(buf);
		if (hasLazyKey())
			lazyCipher.toBytes(buf);
		else
			cipher.toBytes(buf);
		elementKey.toBytes(buf);
	}

}
