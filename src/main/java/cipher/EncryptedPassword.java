package cipher;

import com.lanladex.common.tools.BufferCodec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * A user password and its key, encrypted under a symmetric key. Layout:
 * compact length, ciphertext of (serialized key, UTF-8 password).
 */
public class EncryptedPassword
{
    private final byte[] data;

    public EncryptedPassword(SymmetricKey key, UserPassword password)
    {
        try
        {
            byte[] text = password.getPassword().getBytes("UTF-8");
            ByteBuffer plain = ByteBuffer.allocate(password.getKey().getSerializedLength() + text.length);
            password.getKey().toBytes(plain);
            plain.put(text);
            plain.flip();
            ByteBuffer encrypted = key.encrypt(plain);
            this.data = new byte[encrypted.remaining()];
            encrypted.get(this.data);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private EncryptedPassword(byte[] data)
    {
        this.data = data;
    }

    public static EncryptedPassword fromBytes(ByteBuffer buffer)
    {
        byte[] data = new byte[BufferCodec.readCompactInt(buffer)];
        buffer.get(data);
        return new EncryptedPassword(data);
    }

    public void toBytes(ByteBuffer buffer)
    {
        BufferCodec.putVarInt(data.length, buffer);
        buffer.put(data);
    }

    public UserPassword decryptPassword(SymmetricKey key)
    {
        try
        {
            ByteBuffer plain = key.decrypt(ByteBuffer.wrap(data));
            SymmetricKey passwordKey = SymmetricKey.readKey(plain);
            byte[] text = new byte[plain.remaining()];
            plain.get(text);
            return new UserPassword(new String(text, "UTF-8"), passwordKey);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
