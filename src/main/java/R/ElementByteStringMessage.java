/*
 * Request message whose fields travel in a ByteBuffer after those written by BaseRequest. The
 * buffer constructor and toBytes must handle the same fields in the same order: an optional
 * boolean array, a byte, an optional element key, two ints and an optional UTF-16 string. Each
 * optional value is preceded by a presence byte of 0 (absent) or 1 (present). onOwner builds a
 * SearchResultAnswer from a root descriptor and stores it, and getResult always throws
 * NotPossibleException.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import metadata.RootDescriptor;
import search.api.OwnerListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementByteStringMessage extends BaseRequest  implements OwnerListener{
  private ElementKey elementKey;
  private String text;
  private byte kind;
  private int index;
  private int total;
  private boolean[] flags;

  /**
   * Set only by onOwner; it is not part of the encoded form.
   */
  private SearchResultAnswer handler;

  @Override
  public byte getType() {
    return 10;
  }

  public void onOwner(RootDescriptor root) {
    handler = new SearchResultAnswer(root);
  }

  @Override
  public PartitioningKey getResult() {
    throw new NotPossibleException();
  }

  public ElementByteStringMessage(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    // On reading, any nonzero presence byte counts as present, though toBytes writes only 1.
    if (buf.get() == 0) {
    flags = null;
} else {
    int cnt = BufferCodec.readCompactInt(buf);
    // Rejecting a negative count, or one above the bytes left, stops a corrupt count from
    // allocating a huge array, for example 1,000,000 with 20 bytes remaining.
    if (cnt < 0 || cnt > buf.remaining()) {
    throw new BufferUnderflowException();
}
    flags = new boolean[cnt];
    for (int i = 0; i < cnt; ++i) {
    flags[i] = BufferCodec.readBoolean(buf);
}
}
    // The wire order differs from the field declaration order, so a change here needs the same
    // change in toBytes.
    kind = BufferCodec.readByte(buf);
    if (buf.get() == 0) {
    elementKey = null;
} else {
    elementKey = ElementKey.createFromData(buf);
}
    index = BufferCodec.readIntValue(buf);
    total = BufferCodec.readIntValue(buf);
    if (buf.get() == 0) {
    text = null;
} else {
    text = BufferCodec.readUtf16String(buf);
}
  }

  @Override
  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
    assert buf!=null;

    if (flags == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    BufferCodec.putVarInt(flags.length, buf);
    for (boolean elem : flags) {
    BufferCodec.putBoolean(elem, buf);
}
}
    BufferCodec.putByte(kind, buf);
    if (elementKey == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    elementKey.toBytes(buf);
}
    BufferCodec.putInt(index, buf);
    BufferCodec.putInt(total, buf);
    if (text == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    BufferCodec.writeUtf16String(text, buf);
}
  }

  @Override
  public String toString() {
    String res = super.toString();
    if (flags != null) {
    res = res + "\t\tboolean[" + flags.length + "]:\n";
    for (boolean elem : flags) {
    res = res + "\t\t\tvar2: " + elem + "\n";
}
}
    res = res + "\t\tbyte3: " + kind + "\n";
    res = res + "\t\telementkey1: " + elementKey + "\n";
    res = res + "\t\tint4: " + index + "\n";
    res = res + "\t\tint5: " + total + "\n";
    res = res + "\t\tstring2: " + text + "\n";
    return res;
  }
}
