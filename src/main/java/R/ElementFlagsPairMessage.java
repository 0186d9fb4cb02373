/*
 * Request message with the same wire layout as ElementFlagsMessage, with the second int named
 * offset, but with its own type code 40. The buffer constructor and toBytes share this order:
 * presence byte and boolean array, the enabled boolean, presence byte and element key, count,
 * offset. onKeyResult wraps a FixedBlockSet in a MostRecentAnswer kept in handler, and getResult
 * always throws NotPossibleException.
 */
package R;

import blocks.FixedBlockSet;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import search.api.KeyResultListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementFlagsPairMessage extends BaseRequest  implements KeyResultListener{
  private ElementKey elementKey;
  private int count;
  private int offset;
  private boolean[] flags;
  private boolean enabled;

  private MostRecentAnswer handler;

  /**
   * The parameter order here (key, count, offset, flags, enabled) is not the wire order, so
   * swapping two arguments of the same type, such as count and offset, compiles but changes the
   * message.
   */
  public ElementFlagsPairMessage(ElementKey elementKey, int count, int offset, boolean[] flags, boolean enabled) {
    super();
    this.elementKey = elementKey;
    this.count = count;
    this.offset = offset;
    this.flags = flags;
    this.enabled = enabled;
  }

  @Override
  public byte getType() {
    return 40;
  }

  public void onKeyResult(FixedBlockSet blocks) {
    handler = new MostRecentAnswer(blocks);
  }

  @Override
  public PartitioningKey getResult() {
    throw new NotPossibleException();
  }

  public ElementFlagsPairMessage(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    if (buf.get() == 0) {
    flags = null;
} else {
    int cnt = BufferCodec.readCompactInt(buf);
    // The count is checked before allocation, so a corrupt negative or oversized count fails with
    // BufferUnderflowException instead of allocating.
    if (cnt < 0 || cnt > buf.remaining()) {
    throw new BufferUnderflowException();
}
    flags = new boolean[cnt];
    for (int i = 0; i < cnt; ++i) {
    flags[i] = BufferCodec.readBoolean(buf);
}
}
    enabled = BufferCodec.readBoolean(buf);
    if (buf.get() == 0) {
    elementKey = null;
} else {
    elementKey = ElementKey.createFromData(buf);
}
    count = BufferCodec.readIntValue(buf);
    offset = BufferCodec.readIntValue(buf);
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
    BufferCodec.putBoolean(enabled, buf);
    if (elementKey == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    elementKey.toBytes(buf);
}
    BufferCodec.putInt(count, buf);
    BufferCodec.putInt(offset, buf);
  }

  @Override
  public String toString() {
    // Null flags are left out of the text entirely, while a null key prints as null.
    String res = super.toString();
    if (flags != null) {
    res = res + "\t\tboolean[" + flags.length + "]:\n";
    for (boolean elem : flags) {
    res = res + "\t\t\tvar2: " + elem + "\n";
}
}
    res = res + "\t\tboolean5: " + enabled + "\n";
    res = res + "\t\telementkey1: " + elementKey + "\n";
    res = res + "\t\tint2: " + count + "\n";
    res = res + "\t\tint3: " + offset + "\n";
    return res;
  }
}
