package crypto2;

import static org.junit.Assert.*;

import cipher.SymmetricKey;

import com.lanladex.common.rmi.signature.InvalidSignatureException;

import java.nio.ByteBuffer;

import org.junit.Test;

public class KeyPairHolderTest {

	@Test
	public void signatureVerifiesAndAChangedOneFails() throws Exception {
		KeyPairHolder pair = new KeyPairHolder(1024);
		byte[] data = "a transaction".getBytes();
		byte[] signature = pair.getPrivateKey().decryptData(data);
		// the keys travel in their encoded form
		ByteBuffer buf = ByteBuffer.allocate(2000);
		pair.getPublicKey().toBytes(buf);
		pair.getPrivateKey().toBytes(buf);
		buf.flip();
		PublicKey pub = PublicKey.fromBuffer(buf);
		PrivateKey priv = PrivateKey.fromBuffer(buf);
		pub.verify(data, signature);
		pub.verify(data, priv.decryptData(data));
		signature[5] ^= 1;
		try {
			pub.verify(data, signature);
			fail("changed signature accepted");
		} catch (InvalidSignatureException expected) {
		}
		try {
			pub.verify("another transaction".getBytes(), priv.decryptData(data));
			fail("signature of other data accepted");
		} catch (InvalidSignatureException expected) {
		}
	}

	@Test
	public void sealedKeyOpensOnlyWithItsPrivateKey() throws Exception {
		KeyPairHolder pair = new KeyPairHolder(1024);
		SymmetricKey key = SymmetricKey.newDefaultKey();
		SealedPayload sealed = new SealedPayload(pair.getPublicKey(), key);
		assertEquals(key, sealed.decrypt(pair.getPrivateKey()));
		try {
			sealed.decrypt(new KeyPairHolder(1024).getPrivateKey());
			fail("opened with another private key");
		} catch (Exception expected) {
		}
	}
}
