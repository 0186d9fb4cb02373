package crypto2;

import rsa.RSAPrivateKey;
import rsa.RSAPublicKey;

import com.lanladex.common.security.provider.CryptoProvider;

import org.solverix.crypto.AsymmetricCipherKeyPair;

public class KeyPairHolder {
	private AsymmetricCipherKeyPair keyPair;
	private byte version;

	public KeyPairHolder() {
		this(2048);
	}

	public KeyPairHolder(int numBits) {
		this.keyPair = CryptoProvider.generateRsaKeyPair(numBits);
		this.version = (byte) System.nanoTime();
	}

	public PrivateKey getPrivateKey() {
		return new PrivateKey((RSAPrivateKey) keyPair.getPrivate(), this.version);
	}

	public PublicKey getPublicKey() {
		return new PublicKey((RSAPublicKey) keyPair.getPublic(), this.version);
	}
}
