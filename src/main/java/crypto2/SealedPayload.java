/*
 * Seals a symmetric key by RSA-encrypting its serialized form under a public key, and stores the
 * ciphertext together with that key's version and the public key itself. Reading it back and
 * decrypting needs a private key whose version matches the stored one.
 */
package crypto2;

import cipher.SymmetricKey;

import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class SealedPayload {
    private PublicKey publicKey;
    private byte       version;
    private byte[]     payload;

    public SealedPayload(PublicKey publicKey, SymmetricKey fileKey) {
        assert fileKey != null;
        assert publicKey != null;

        this.publicKey = publicKey;
        // Copied so that decrypt can reject a private key from a different pair before attempting
        // RSA.
        this.version = this.publicKey.getVersion();

        this.payload = this.publicKey.encrypt(fileKey.toBuffer()).array();
    }

    public SealedPayload(ByteBuffer source) {
        byte builder = source.get();
        // format 2 carries the key version, format 1 does not
        if (builder == 2) {
            version = source.get();
        } else {
            assert builder == 1;
        }

        // For format 1, version keeps its default of 0, so only a private key of version 0 passes
        // checkVersion.
        payload = new byte[BufferCodec.readCompactInt(source)];
        source.get(payload);

        publicKey = PublicKey.fromBuffer(source);
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void checkVersion(PrivateKey key) throws KeyVersionException {
        key.checkVersion(version);
    }

    /**
     * A version mismatch throws before any decryption; an RSA failure is also reported as
     * KeyVersionException.
     */
    public SymmetricKey decrypt(PrivateKey key) throws KeyVersionException {
        try {
            checkVersion(key);
            return SymmetricKey.readKey(key.decrypt(payload));
        } catch (InvalidCipherTextException e) {
            throw new KeyVersionException(e);
        }
    }

    public SealedPayload withPayload(SymmetricKey payload) {
        return new SealedPayload(publicKey, payload);
    }

    /**
     * Compares version and ciphertext only; the public key plays no part in equality, and hashCode
     * uses the ciphertext alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SealedPayload))
            return false;
        SealedPayload other = (SealedPayload) obj;
        if (other.version == version) {
            return ArrayUtil.equals(payload, other.payload);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(payload);
    }

    /**
     * Always writes format 2, so a format-1 payload that was read in is written back out as format
     * 2 with version 0.
     */
    public void toBytes(ByteBuffer target) {
        target.put((byte) 2);
        target.put(version);
        BufferCodec.putVarInt(payload.length, target);
        target.put(payload);
        publicKey.toBytes(target);
    }

    public static SealedPayload fromBuffer(ByteBuffer buffer) {
        return new SealedPayload(buffer);
    }

    public static SealedPayload fromBytes(ByteBuffer buffer) {
        return new SealedPayload(buffer);
    }
}
