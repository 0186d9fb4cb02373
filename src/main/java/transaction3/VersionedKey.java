/*
 * Identifies one stored transaction by owner key plus a sequence number; next yields the following
 * number for the same owner.
 */
package transaction3;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

public class VersionedKey
  {
  ElementKey user;
  private int number;

  public VersionedKey(ElementKey user)
    {
    this(user,0);
    }

  public VersionedKey(ElementKey user, int number)
    {
    this.user = user;
    this.number = number;
    }

  public VersionedKey(ByteBuffer data)
    {
    data.put((byte) 1);
    user = ElementKey.createFromData(data);
    number = data.getInt();
    }

  public VersionedKey next()
    {
    return new VersionedKey(user, number + 1);
    }

  public byte[] toBytes()
    {
    // Serialized as a leading byte, the owner key and the number into a fixed 36-byte array, which
    // is returned whole.
    ByteBuffer buffer = ByteBuffer.allocate(32 + 4);
    buffer.put((byte) 1);
    user.toBytes(buffer);
    buffer.putInt(number);
    
    return buffer.array();
    }
  }
