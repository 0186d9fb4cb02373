/*
 * Represents an RSA public key with a version byte, used to verify signatures, to encrypt and to
 * compare keys, and provides lazily built static server and signer keys. When read from a buffer
 * it keeps the encoded bytes, decodes them only on first use, and writes those same bytes back
 * unchanged.
 */
package crypto2;

import org.bouncycastle.crypto.params.RSAKeyParameters;

import com.lanladex.common.rmi.signature.InvalidSignatureException;
import com.lanladex.common.security.provider.CryptoProvider;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;

public class PublicKey extends AsymmetricKey {
	private byte version;
	private byte format;
	private byte[] encodedKey;

	public PublicKey(RSAKeyParameters key, byte version) {
		this.key = key;
		this.version = version;
		this.format = 1;
	}

	/**
	 * Same layout as the PrivateKey buffer constructor, but key stays null here and is decoded
	 * later by getKey.
	 */
	public PublicKey(ByteBuffer buffer) {
		byte proto = buffer.get();
		assert proto == 1;

		this.version = buffer.get();
		this.format = buffer.get();
		this.encodedKey = new byte[buffer.getShort()];
		buffer.get(encodedKey);
	}

	/**
	 * Decodes encodedKey on the first call and caches it in key, so every use of the key,
	 * including equals and hashCode, goes through here.
	 */
	@Override
	protected RSAKeyParameters getKey() {
		if (key == null) {
			key = CryptoProvider.decodePublicKey(encodedKey);
		}
		return key;
	}

	/**
	 * Throws InvalidSignatureException when CryptoProvider reports that the signature does not
	 * match the digest.
	 */
	public void verify(byte[] digest, byte[] signature) throws InvalidSignatureException {
		boolean isValid = CryptoProvider.verifySignature(getKey(), digest, signature);
		if (!isValid) {
			throw new InvalidSignatureException();
		}
	}

	public byte getVersion() {
		return version;
	}

	/**
	 * Equality rests only on the decoded RSA parameters, so version and format are ignored and
	 * both sides get decoded.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PublicKey)) {
			return false;
		}
		return ((PublicKey) obj).getKey().equals(getKey());
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	/**
	 * A key read from a buffer is written with its original encoded bytes; a key built from
	 * parameters is encoded afresh on each call.
	 */
	public void toBytes(ByteBuffer buffer) {
		byte[] encoded = this.encodedKey;
		if (encoded == null) {
			encoded = CryptoProvider.encodePublicKey(getKey());
		}
		writeBody(buffer, encoded);
	}

	private void writeBody(ByteBuffer buffer, byte[] encoded) {
		buffer.put((byte) 1);
		buffer.put(version);
		buffer.put(format);
		buffer.putShort((short) encoded.length);
		buffer.put(encoded);
	}

	public static PublicKey fromBuffer(ByteBuffer buffer) {
		return new PublicKey(buffer);
	}

	private static PublicKey serverKey;
	/**
	 * In local test mode the key of the server that answers on this machine, from the property
	 * lanladex.serverkey (hex), stands in for the service's key.
	 */
	public static PublicKey getServerKey() {
		if (serverKey == null) {
			// The system property is consulted only while local test mode is active; otherwise, or
			// when it is unset, the built-in hex is parsed in the same layout as the buffer
			// constructor.
			String local = config.LocalTestConfig.isActive() ? System.getProperty("lanladex.serverkey") : null;
			byte[] bytes = local != null ? FormatUtils.hexToBytes(local) : FormatUtils.hexToBytes("010101012630820122300D06092A864886F70D01010105000382010F003082010A0282010100B5C72E243FE7CA6AFE01FA469CDD65BD9E9CD5486810FA791008A4A880F6DD77C822FBA80F1222566BE394E04C05BC41135024874DEA07C8F598FBA1DB6A3797AF6981B5F85B60EB16469D9DD8F73F1CFC351CAC1E692D088D48A464C096F5DFC8230D58217783C252ACB8E8232F4B11DB5F2C546816B71436DD809A7A82851F3801DBD638709834C6F09CA4C4138EA6750964A661B244731A9366AE1B11BC1EB2ED8AA37F4DF55C820BB0DA1EC6D206FE473BD29BE6B5481CCF9A30FB6F6198A80400830F60F657C6D39AA9F7544687F1440AB3122C1EAF657E3B45596A5DDCAD4A279644C0595E6739DC6A021E81F21A5494BEC2731544632D2EF0230FEAE10203010001");
			serverKey = fromBuffer(ByteBuffer.wrap(bytes));
		}
		return serverKey;
	}

	private static PublicKey signerKey;
	/**
	 * In local test mode the signer key of the upload authority that answers on this machine, from
	 * the property lanladex.signerkey (hex), stands in for the service's key.
	 */
	public static PublicKey getSignerKey() {
		// Built once in the same way as getServerKey, using the lanladex.signerkey property
		// instead.
		if (signerKey == null) {
			String local = config.LocalTestConfig.isActive() ? System.getProperty("lanladex.signerkey") : null;
			byte[] bytes = local != null ? FormatUtils.hexToBytes(local) : FormatUtils.hexToBytes("017401012430820120300B06092A864886F70D0101010382010F003082010A02820101008267F1E5C93AD2B88F573991D4303F5D3E9C473AC7E531D6C733695937FA11DFA25E0A25F6EEA76751DE29D669B738978A9B4C82C8E4CA51712839FD96D42C287BB607A7CE159784077486A1A160F511887292FC1BB462BE55A5AB9B59EEE3D4FB7BCBDBB1A52C2E09CF91532A12038C98133CE27D221993261B8FB409000CDBCA5295C812E52DCD22D040CB18B363FCC63F87610A311C40C8B21F65E8C2DFAAE48C1FE082F8F78A51C1F380AE1B438E9024DDF6B06C939061067335036B533816E743D679AF5E69C7A889BDA888EB17FF551B328300BC5F85EC35B157D816A38C34D43CA2BBE3778802EB6341DC938A6211054F3BDC9FD68A8D8AA5A8AB62FD0203010001");
			signerKey = fromBuffer(ByteBuffer.wrap(bytes));
		}
		return signerKey;
	}
}
