/*
 * Pairs an element key with a KeyKey and a flag byte, and reads and writes that pair in a byte
 * buffer. Writing always uses version 3; reading also accepts versions 1 and 2. Bit 0x4 of the
 * flags marks an element equal to the key's user, which lets version 3 omit the element and
 * restore it from the key.
 */
package app.job;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;

public class ElementKeyPair
{
  private static final ElementKey nullUser = ElementKey.NULL_USER1;

  public ElementKey element;
  public KeyKey key;
  private byte flags;

  public ElementKeyPair(ElementKey element, KeyKey key, byte flags)
  {
    assert ((element.getElementType() == 11) || (element.isServerKey()) || (element.equals(ElementKey.NULL))) : element;
    assert (key.elem.isOfType((byte)18));
    assert (key.user.isOfTypes(ElementTypeGroups.USER_TYPES));
    this.element = element;
    this.key = key;
    this.flags = flags;
    // Sets bit 0x4 when the element is the key's user, as toBytes would.
    if (key.user.equals(element))
      this.flags = ((byte)(this.flags | 0x4));
  }

  public ElementKeyPair(ByteBuffer buff)
  {
    byte version = buff.get();
    assert ((version == 1) || (version == 2) || (version == 3));
    if (version == 3) {
      this.flags = buff.get();
      assert ((this.flags & 0x3) != 0);
      this.key = KeyKey.createFromData(buff);
      if (CommonUtils.hasBits(this.flags, (byte)4))
        this.element = this.key.user;
      else
        this.element = ElementKey.createFromData(buff);
    }
    else {
      // Older versions carry no flag byte and default to 1; version 1 builds the KeyKey from the
      // element and a second element read after it.
      this.flags = 1;
      this.element = ElementKey.createFromData(buff);
      if (version == 1) {
        ElementKey keyElement = ElementKey.createFromData(buff);
        this.key = new KeyKey(this.element, keyElement);
      } else {
        this.key = KeyKey.createFromData(buff);
      }
    }
    assert (this.element.getElementType() == 11) : (this.element + ", " + version + ", " + this.key);
  }

  public void toBytes(ByteBuffer buff)
  {
    buff.put((byte)3);
    // The flag bit is updated from the current equality before writing, so it stays correct after
    // the public fields change.
    boolean same = this.key.user.equals(this.element);
    this.flags = CommonUtils.toggleBits(this.flags, (byte)4, same);
    buff.put(this.flags);
    this.key.toBytes(buff);
    if (!same)
      this.element.toBytes(buff);
  }

  public static ElementKeyPair readFrom(ByteBuffer buff)
  {
    return new ElementKeyPair(buff);
  }

  @Override
  public boolean equals(Object obj)
  {
    // Equality and hash ignore the flags; the hash is 31 times the element hash plus the key hash.
    if (!(obj instanceof ElementKeyPair))
      return false;
    return (((ElementKeyPair)obj).element.equals(this.element)) && (((ElementKeyPair)obj).key.equals(this.key));
  }

  @Override
  public int hashCode()
  {
    return 31 * this.element.hashCode() + this.key.hashCode();
  }

  @Override
  public String toString()
  {
    return this.element.toString() + ", " + this.key.toString() + ", " + this.flags;
  }
}
