/*
 * Holds an element key and its number, encrypted under a local symmetric key, and decrypts them
 * lazily. One constructor encrypts a known key. The other reads only the ciphertext, so the key
 * stays null and the number stays 0 until decrypt runs. The stored form is a length tag, 1 for 16
 * bytes or 2 for 32, followed by the ciphertext.
 */
package keys;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

public class EncryptedElementKey {
	private byte[] data;
	private ElementKey key;
	private int number;

	public EncryptedElementKey(SymmetricKey localKey, ElementKey elementKey,
			int number) {
		super();
		assert elementKey != null;
		this.key = elementKey;
		this.number = number;

		// The plaintext buffer is exactly one key length long, so the element key plus the four
		// number bytes must fit in it.
		ByteBuffer toEncrypt = ByteBuffer.allocate(localKey.getByteLength());
		key.toBytes(toEncrypt);
		toEncrypt.putInt(number);
		toEncrypt.position(0);

		data = localKey.encryptRaw(toEncrypt).array();
		assert data.length == localKey.getByteLength();

	}

	public EncryptedElementKey(ByteBuffer buf) {
		byte type = buf.get();
		assert type == 1 || type == 2;

		int nbOfBytes = type == 1 ? 16 : 32;
		data = new byte[nbOfBytes];
		buf.get(data);
	}

	public EncryptedElementKey reencrypt(SymmetricKey oldKey,
			SymmetricKey newKey) {
		if (key == null) // we have to decrypt only to encrypt again
			decrypt(oldKey);
		return new EncryptedElementKey(newKey, key, number);
	}

	public ElementKey getElementKey(SymmetricKey localKey) {
		if (key == null) {
			decrypt(localKey);
		}
		return key;
	}

	public void decrypt(SymmetricKey localKey) {
		ByteBuffer buf = localKey.decryptRaw(ByteBuffer.wrap(data));
		key = ElementKey.createFromData(buf);
		number = buf.getInt();
	}

	public int getNumber() {
		return number;
	}

	public void toBytes(ByteBuffer buf) {
		buf.put(data.length == 16 ? (byte) 1 : (byte) 2);
		buf.put(data);
	}

	public static EncryptedElementKey parse(ByteBuffer buf) {
		return new EncryptedElementKey(buf);
	}

}
