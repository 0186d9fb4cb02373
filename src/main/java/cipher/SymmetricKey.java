package cipher;

import com.lanladex.common.security.provider.CryptoProvider;
import com.lanladex.common.tools.ArrayUtil;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A versioned AES key. Serialized as a type byte, a version byte and the key
 * bytes: 16 bytes (AES-128) for every type but TYPE_DERIVED, which holds 32
 * bytes (AES-256, a key derived from a SHA-256 digest of the content).
 */
public class SymmetricKey extends KeyParameter
{
    public static final byte TYPE_RANDOM = 1;
    public static final byte TYPE_DERIVED = 2;

    private static final int PASSWORD_ITERATIONS = 600000;

    /**
     * A fixed, publicly known key (all zero) for data that everyone may read.
     */
    public static final SymmetricKey DEFAULT_KEY = new SymmetricKey(new byte[16]);

    private final byte type;
    private final byte version;

    public SymmetricKey(byte[] key)
    {
        this(key.length == 32 ? TYPE_DERIVED : TYPE_RANDOM, (byte) 0, key);
    }

    private SymmetricKey(byte type, byte version, byte[] key)
    {
        super(key);
        if (key.length != 16 && key.length != 32)
            throw new IllegalArgumentException("key length " + key.length);
        this.type = type;
        this.version = version;
    }

    private static int keyLength(byte type)
    {
        return type == TYPE_DERIVED ? 32 : 16;
    }

    /**
     * @return a new random AES-128 key
     */
    public static SymmetricKey newDefaultKey()
    {
        return CryptoProvider.generateAESKey(128);
    }

    /**
     * Derives an AES-128 key from a user name and password (PBKDF2 with
     * HMAC-SHA-256, the user name as salt).
     */
    public static SymmetricKey fromPassword(String user, String password, byte version)
    {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(utf8(password), utf8(user), PASSWORD_ITERATIONS);
        KeyParameter derived = (KeyParameter) generator.generateDerivedParameters(128);
        return new SymmetricKey(TYPE_RANDOM, version, derived.getKey());
    }

    private static byte[] utf8(String s)
    {
        try
        {
            return s.getBytes("UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a key written by toBytes.
     */
    public static SymmetricKey readKey(ByteBuffer buffer)
    {
        byte type = buffer.get();
        byte version = buffer.get();
        byte[] key = new byte[keyLength(type)];
        buffer.get(key);
        return new SymmetricKey(type, version, key);
    }

    public static SymmetricKey fromBuffer(ByteBuffer buffer)
    {
        return readKey(buffer);
    }

    public static SymmetricKey fromBytes(ByteBuffer buffer)
    {
        return readKey(buffer);
    }

    public static SymmetricKey createFromData(ByteBuffer buffer)
    {
        return readKey(buffer);
    }

    /**
     * @param key the raw key bytes (16 or 32)
     */
    public static SymmetricKey fromBytes(byte[] key)
    {
        return new SymmetricKey(key);
    }

    public void toBytes(ByteBuffer buffer)
    {
        buffer.put(type);
        buffer.put(version);
        buffer.put(getKey());
    }

    /**
     * @return a buffer holding the serialized key, ready to read
     */
    public ByteBuffer toBuffer()
    {
        ByteBuffer buffer = ByteBuffer.allocate(getSerializedLength());
        toBytes(buffer);
        buffer.flip();
        return buffer;
    }

    public int getSerializedLength()
    {
        return 2 + getByteLength();
    }

    public int getByteLength()
    {
        return getKeyLength();
    }

    public byte getType()
    {
        return type;
    }

    public byte getVersion()
    {
        return version;
    }

    /**
     * @return the key of the next version, derived one-way from this one
     */
    public SymmetricKey nextVersion()
    {
        byte[] key = getKey();
        Digest digest = new SHA256Digest();
        digest.update(key, 0, key.length);
        digest.update((byte) (version + 1));
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        byte[] next = new byte[key.length];
        System.arraycopy(out, 0, next, 0, next.length);
        return new SymmetricKey(type, (byte) (version + 1), next);
    }

    /**
     * @return true if other is a later version derived from this key
     */
    public boolean isPreviousVersionOf(SymmetricKey other)
    {
        if (other == null)
            return false;
        int steps = (other.version & 0xff) - (version & 0xff);
        SymmetricKey k = this;
        for (int i = 0; i < steps; i++)
            k = k.nextVersion();
        return steps > 0 && k.equals(other);
    }

    public ByteBuffer encrypt(ByteBuffer in)
    {
        return encrypt(in, null);
    }

    /**
     * Encrypts with PKCS7 padding; CBC with an IV derived from the key and iv,
     * or ECB if iv is null.
     */
    public ByteBuffer encrypt(ByteBuffer in, int[] iv)
    {
        return CryptoProvider.processBuffer(this, in, iv, true, true);
    }

    public ByteBuffer decrypt(ByteBuffer in)
    {
        return decrypt(in, null);
    }

    /**
     * @return the plain text; its array holds exactly the plain text bytes
     */
    public ByteBuffer decrypt(ByteBuffer in, int[] iv)
    {
        ByteBuffer out = CryptoProvider.processBuffer(this, in, iv, false, true);
        if (out.position() != 0 || out.limit() != out.capacity())
        {
            byte[] exact = new byte[out.remaining()];
            out.get(exact);
            out = ByteBuffer.wrap(exact);
        }
        return out;
    }

    public void encryptInPlace(ByteBuffer in, ByteBuffer out, int[] iv)
    {
        CryptoProvider.processBufferInto(this, in, out, iv, true, true);
    }

    /**
     * Decrypts whole blocks without padding, so the output is as long as the
     * input. Content blocks of full length are encoded this way (see
     * decryptInPlaceRaw for the way back).
     */
    public void decryptInPlace(ByteBuffer in, ByteBuffer out, int[] iv)
    {
        CryptoProvider.processBufferInto(this, in, out, iv, false, false);
    }

    /**
     * Encrypts whole blocks without padding (the input length must be a
     * multiple of 16).
     */
    public ByteBuffer encryptRaw(ByteBuffer in)
    {
        return CryptoProvider.processBuffer(this, in, null, true, false);
    }

    public ByteBuffer decryptRaw(ByteBuffer in)
    {
        return CryptoProvider.processBuffer(this, in, null, false, false);
    }

    /**
     * Restores a content block that decryptInPlace encoded with the IV of
     * block number blockIndex: the inverse transform, whole blocks without
     * padding.
     */
    public void decryptInPlaceRaw(ByteBuffer in, ByteBuffer out, int blockIndex)
    {
        CryptoProvider.processBufferInto(this, in, out, new int[] { blockIndex }, true, false);
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof SymmetricKey))
            return false;
        SymmetricKey other = (SymmetricKey) obj;
        return type == other.type && version == other.version
                && ArrayUtil.equals(getKey(), other.getKey());
    }

    public int hashCode()
    {
        byte[] key = getKey();
        int h = type * 31 + version;
        for (int i = 0; i < key.length; i++)
            h = h * 31 + key[i];
        return h;
    }

    public String toString()
    {
        return "SymmetricKey[type " + type + ", version " + version + "]";
    }
}
