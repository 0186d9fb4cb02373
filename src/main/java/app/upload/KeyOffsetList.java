/*
 * Holds parallel arrays of element keys and offsets plus a direct flag, and encodes them as tagged
 * fields through the SerialObject base. getSizeHint reads the fields back in any order,
 * getBodySize writes them, and split breaks a list into single-entry lists.
 */
package app.upload;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class KeyOffsetList extends SerialObject {
  private ElementKey[] keys;
  private long[] offsets;
  private boolean direct;
  private boolean empty;

  /** Whether the element is marked direct. */
  public boolean isDirect() {
    return direct;
  }

  /** Private constructor called by split(). */
  private KeyOffsetList(ElementKey key, long offset, boolean direct) {
    this.direct = direct;
    keys = new ElementKey[] { key };
    offsets = new long[] { offset };
    // Every single-entry list built here has empty set, so calling split on one returns a
    // zero-length array.
    empty = true;
  }

  @Override
  public short getType() {
    return 307;
  }

  /** Returns the offset stored for the given key, or 0 if the key is absent. */
  public long getOffset(ElementKey key) {
    int index = ArrayUtil.indexOf(keys, key);
    // A key that is absent and a key stored with offset 0 both yield 0.
    return index == -1 ? 0 : offsets[index];
  }

  /** Returns the first key in list. */
  public ElementKey getFirstKey() {
    // Throws on a list whose keys array has no entries, and on one built by the public constructor
    // and not yet read, where keys is null.
    return keys[0];
  }

  public KeyOffsetList[] split() {
    if (empty) {
      return new KeyOffsetList[0];
    }
    // Index i of keys pairs with index i of offsets, so offsets must be at least as long as keys.
    KeyOffsetList[] result = new KeyOffsetList[keys.length];
    for (int i = 0; i < keys.length; i++) {
      result[i] = new KeyOffsetList(keys[i], offsets[i], direct);
    }
    return result;
  }

  public KeyOffsetList() {
  }

  @Override
  public int getSizeHint(ByteBuffer p_src) {
    int headerSize = super.getSizeHint(p_src);
    // The first byte gives the number of fields. Each field carries a length and an integer id,
    // and ids not handled here go to addBlock.
    byte fieldCount = p_src.get();
    for (int i = 0; i < fieldCount; i++) {
      int length = BufferCodec.readSerialized(p_src);
      int fieldId = p_src.getInt();

      int limit = p_src.position();
      switch (fieldId) {
      case -879772901:
        int offsetCount = BufferCodec.readCompactInt(p_src);
        offsets = new long[offsetCount];
        for (int index = 0; index < offsetCount; index++) {
          long offsetValue = BufferCodec.readLong(p_src);
          offsets[index] = offsetValue;
        }
        break;
      case 2097807908:
        empty = BufferCodec.readBoolean(p_src);
        break;
      case 351165825:
        direct = BufferCodec.readBoolean(p_src);
        break;
      case 111578632:
        int keyCount = BufferCodec.readCompactInt(p_src);
        keys = new ElementKey[keyCount];
        for (int index = 0; index < keyCount; index++) {
          ElementKey keyValue = ElementKey.createFromData(p_src);
          keys[index] = keyValue;
        }
        break;
      default:
        addBlock(p_src, length, fieldId, headerSize);
      }
      // readBlock gets the position just after the id and the field length for every field, known
      // or not.
      readBlock(p_src, limit, length, fieldId);
    }
    return headerSize + 1;
  }

  @Override
  public int getBodySize(ByteBuffer dst) {
    int size = super.getBodySize(dst);
    byte patchFields = 0;
    // A byte is reserved for the field count and filled in by writeFieldCount once the count is
    // known. That byte is why both methods add 1 to the size.
    int pos = reserveByte(dst);
    if (offsets != null) {
      patchFields++;
      int patchLength = reserveLengthField(dst, -879772901);
      BufferCodec.putVarInt(offsets.length, dst);
      for (long el : offsets) {
        BufferCodec.putLong(el, dst);
      }
      patchLength(dst, patchLength);
    }
    patchFields++;
    int emptyPos = reserveLengthField(dst, 2097807908);
    BufferCodec.putBoolean(empty, dst);
    patchLength(dst, emptyPos);

    patchFields++;
    int directPos = reserveLengthField(dst, 351165825);
    BufferCodec.putBoolean(direct, dst);
    patchLength(dst, directPos);

    if (keys != null) {
      patchFields++;
      int boundLength = reserveLengthField(dst, 111578632);
      BufferCodec.putVarInt(keys.length, dst);
      for (ElementKey el : keys) {
        el.toBytes(dst);
      }
      patchLength(dst, boundLength);
    }
    writeFieldCount(dst, patchFields, pos, size);
    return size + 1;
  }
}
