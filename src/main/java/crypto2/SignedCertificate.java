/*
 * Makes certificates by RSA-encrypting, with a private key, a 117-byte block that starts with a
 * fixed marker, and reads them back as 256-byte blocks that are decrypted with a public key and
 * accepted only if the marker matches. Subclasses add and read content through fillPayload and
 * onVerified.
 */
package crypto2;

import com.lanladex.common.security.exception.InvalidCertificateException;
import com.lanladex.common.tools.FormatUtils;

import io.bytes.IoUtils;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class SignedCertificate {
	private ByteBuffer data;
	private PrivateKey privateKey;
	private InvalidCertificateException failure;

	protected SignedCertificate(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * Takes exactly the next 256 bytes: a read-only source is sliced and shares its content, any
	 * other source is copied, and the source is then left just past those bytes with its limit
	 * restored.
	 */
	public SignedCertificate(ByteBuffer source) {
		int size = 256;
		int pos = source.position() + size;
		int oldLimit = source.limit();
		source.limit(pos);

		if (source.isReadOnly()) {
			data = source.slice();
		} else {
			data = ByteBuffer.allocate(source.remaining());
			data.put(source);
			data.flip();
		}

		source.position(pos);
		source.limit(oldLimit);
	}

	public void throwIfInvalid() throws InvalidCertificateException {
		if (failure != null) throw failure;
	}

	protected void onVerified(ByteBuffer payload) { }

	protected void fillPayload(ByteBuffer payload) { }

	public ByteBuffer getData() {
		return data.slice();
	}

	public void toBytes(ByteBuffer target) {
		if (this.data == null) {
			ByteBuffer payload = ByteBuffer.allocate(117);
			// marker value checked again in verify
			payload.putLong(12345678987654321L);
			this.fillPayload(payload);
			// Clear resets position to 0 and limit to 117, so the whole block, including unfilled
			// zero bytes, is encrypted.
			payload.clear();

			this.data = this.privateKey.encrypt(payload);
		}

		ByteBuffer buffer = data.slice();
		target.put(buffer);
	}

	/**
	 * A wrong marker or failed decryption sets failure instead of throwing, and onVerified runs
	 * only when the marker matches.
	 */
	public void verify(PublicKey publicKey) {
		byte[] bytes = IoUtils.toBytes(getData());
		try {
			ByteBuffer payload = publicKey.decrypt(bytes);
			if (payload.getLong() != 12345678987654321L) {
				failure = new InvalidCertificateException("Certificate Invalid");
				return;
			}
			onVerified(payload);
		} catch (InvalidCipherTextException e) {
			failure = new InvalidCertificateException("Data: " + FormatUtils.bytesToHex(bytes), e);
		}
	}
}
