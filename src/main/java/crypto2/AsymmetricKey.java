/*
 * Wraps RSA key parameters and turns byte arrays and buffers into RSA ciphertext or plaintext
 * through CryptoProvider; subclasses set the key field and may override getKey to supply it
 * lazily.
 */
package crypto2;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.provider.CryptoProvider;

import io.bytes.IoUtils;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class AsymmetricKey {
	protected RSAKeyParameters key;

	protected RSAKeyParameters getKey() {
		return key;
	}

	public ByteBuffer decrypt(byte[] data) throws InvalidCipherTextException {
		byte[] plaintext = CryptoProvider.decryptRsa(getKey(), data);
		return ByteBuffer.wrap(plaintext);
	}

	/**
	 * Unlike decrypt, a cipher failure here is rethrown unchecked as ApplicationRuntimeException.
	 */
	public ByteBuffer encrypt(ByteBuffer buffer) {
		try {
			byte[] ciphertext = CryptoProvider.encryptRsa(getKey(), IoUtils.toBytes(buffer));
			return ByteBuffer.wrap(ciphertext);
		} catch (InvalidCipherTextException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
}
