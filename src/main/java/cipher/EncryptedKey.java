package cipher;

import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.BadPaddingRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A symmetric key encrypted under another one. Keeps the versions of both
 * keys, so that a link can be checked without decrypting it. Layout: format
 * byte 1, version of the wrapping key, version of the wrapped key, compact
 * length, ciphertext.
 */
public class EncryptedKey
{
    private final byte wrappingVersion;
    private final byte keyVersion;
    private final byte[] data;

    public EncryptedKey(SymmetricKey wrappingKey, SymmetricKey key)
    {
        this.wrappingVersion = wrappingKey.getVersion();
        this.keyVersion = key.getVersion();
        ByteBuffer encrypted = wrappingKey.encrypt(key.toBuffer());
        this.data = new byte[encrypted.remaining()];
        encrypted.get(this.data);
    }

    private EncryptedKey(ByteBuffer buffer)
    {
        byte format = buffer.get();
        assert format == 1;
        this.wrappingVersion = buffer.get();
        this.keyVersion = buffer.get();
        this.data = new byte[BufferCodec.readCompactInt(buffer)];
        buffer.get(this.data);
    }

    public static EncryptedKey fromBytes(ByteBuffer buffer)
    {
        return new EncryptedKey(buffer);
    }

    public static EncryptedKey fromBuffer(ByteBuffer buffer)
    {
        return new EncryptedKey(buffer);
    }

    public void toBytes(ByteBuffer buffer)
    {
        buffer.put((byte) 1);
        buffer.put(wrappingVersion);
        buffer.put(keyVersion);
        BufferCodec.putVarInt(data.length, buffer);
        buffer.put(data);
    }

    /**
     * @throws KeyVersionException if wrappingKey is not the key (or version)
     * this key was encrypted with
     */
    public SymmetricKey decryptKey(SymmetricKey wrappingKey) throws KeyVersionException
    {
        if (wrappingKey.getVersion() != wrappingVersion)
            throw new KeyVersionException("key version " + wrappingKey.getVersion() + ", expected " + wrappingVersion);
        try
        {
            ByteBuffer plain = wrappingKey.decrypt(ByteBuffer.wrap(data));
            SymmetricKey key = SymmetricKey.readKey(plain);
            if (plain.hasRemaining() || key.getVersion() != keyVersion)
                throw new KeyVersionException("wrong key");
            return key;
        }
        catch (BadPaddingRuntimeException e)
        {
            throw new KeyVersionException("wrong key");
        }
        catch (BufferUnderflowException e)
        {
            throw new KeyVersionException("wrong key");
        }
        catch (IllegalArgumentException e)
        {
            throw new KeyVersionException("wrong key");
        }
    }

    /**
     * Checks that this link joins the given versions of the two keys.
     */
    public void checkVersions(SymmetricKey wrappingKey, SymmetricKey key) throws KeyLinksException
    {
        if (wrappingKey != null && wrappingKey.getVersion() != wrappingVersion)
            throw new KeyLinksException("wrapping key version " + wrappingKey.getVersion() + ", link has " + wrappingVersion);
        if (key != null && key.getVersion() != keyVersion)
            throw new KeyLinksException("key version " + key.getVersion() + ", link has " + keyVersion);
    }
}
