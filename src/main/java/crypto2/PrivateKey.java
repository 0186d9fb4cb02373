/*
 * Holds an RSA private CRT key with a version and format byte, and reads or writes it in a
 * length-prefixed binary layout that mirrors the public key's.
 */
package crypto2;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.security.provider.CryptoProvider;

import io.bytes.IoUtils;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.CryptoException;

public class PrivateKey extends AsymmetricKey {
	private byte version;
	private byte format;

	public PrivateKey(RSAPrivateCrtKeyParameters key, byte version) {
		this.key = key;
		this.version = version;
		this.format = 1;
	}

	/**
	 * Reads a protocol byte (expected 1, checked only when assertions are enabled), the version,
	 * the format, a signed short length and that many encoded key bytes; a length above 32767
	 * reads as negative and the array allocation throws.
	 */
	public PrivateKey(ByteBuffer buffer) {
		byte proto = buffer.get();
		assert proto == 1;

		this.version = buffer.get();
		this.format = buffer.get();
		byte[] encodedKey = new byte[buffer.getShort()];
		buffer.get(encodedKey);

		this.key = CryptoProvider.decodePrivateKey(encodedKey);
	}

	public byte[] decryptData(byte[] data) {
		try {
			return CryptoProvider.signData(key, data);
		} catch (CryptoException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public void toBytes(ByteBuffer buffer) {
		byte[] encodedKey = CryptoProvider.encodePrivateKey((RSAPrivateCrtKeyParameters) key);
		writeBody(buffer, encodedKey);
	}

	private void writeBody(ByteBuffer buffer, byte[] encoded) {
		buffer.put((byte) 1);
		buffer.put(version);
		buffer.put(format);
		buffer.putShort((short) encoded.length);
		buffer.put(encoded);
	}

	public static PrivateKey fromBuffer(ByteBuffer buffer) {
		return new PrivateKey(buffer);
	}

	public byte[] decryptBuffer(ByteBuffer buffer) {
		return this.decryptData(IoUtils.toBytes(buffer));
	}

	/**
	 * Throws KeyVersionException when the given version differs from this key's;
	 * SealedPayload.decrypt calls this before it tries any decryption.
	 */
	public void checkVersion(byte version1) throws KeyVersionException {
		if (this.version != version1) {
			throw new KeyVersionException("Public Key has version " + version1 + ", but this private key has version " + this.version);
		}
	}
}
