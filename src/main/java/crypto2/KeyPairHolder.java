/*
 * Generates one RSA key pair (2048 bits by default) and hands out its private and public halves
 * tagged with a shared version byte so they can be matched later.
 */
package crypto2;


import com.lanladex.common.security.provider.CryptoProvider;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

public class KeyPairHolder {
	private AsymmetricCipherKeyPair keyPair;
	private byte version;

	public KeyPairHolder() {
		this(2048);
	}

	public KeyPairHolder(int numBits) {
		this.keyPair = CryptoProvider.generateRsaKeyPair(numBits);
		// Only the low eight bits of System.nanoTime() are kept, so two separately generated pairs
		// can carry the same version.
		this.version = (byte) System.nanoTime();
	}

	public PrivateKey getPrivateKey() {
		return new PrivateKey((RSAPrivateCrtKeyParameters) keyPair.getPrivate(), this.version);
	}

	public PublicKey getPublicKey() {
		return new PublicKey((RSAKeyParameters) keyPair.getPublic(), this.version);
	}
}
