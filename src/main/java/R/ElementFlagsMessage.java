/*
 * Request message carrying an element key, two ints, an optional boolean array and a flag, encoded
 * after the BaseRequest fields. The buffer constructor and toBytes share one wire order: presence
 * byte and flags array, the enabled boolean, presence byte and key, count, then position. This
 * differs from the parameter order of the field-taking constructor. onSize wraps an IndexNode in a
 * MostPopularTagsAnswerMessage held in handler, and getResult always throws NotPossibleException.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import search.api.SizeListener;
import storage.index.IndexNode;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementFlagsMessage extends BaseRequest  implements SizeListener {
  private ElementKey elementKey;
  private int count;
  private int position;
  private boolean[] flags;
  private boolean enabled;

  private MostPopularTagsAnswerMessage handler;

  /**
   * Stores the given references as they are; the flags array is not copied, so later changes by
   * the caller show up in toBytes.
   */
  public ElementFlagsMessage(ElementKey elementKey, int count, boolean[] flags, int position, boolean enabled) {
    super();
    this.elementKey = elementKey;
    this.count = count;
    this.flags = flags;
    this.position = position;
    this.enabled = enabled;
  }

  @Override
  public byte getType() {
    return 42;
  }

  public void onSize(IndexNode node) {
    handler = new MostPopularTagsAnswerMessage(node);
  }

  @Override
  public PartitioningKey getResult() {
    throw new NotPossibleException();
  }

  public ElementFlagsMessage(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    if (buf.get() == 0) {
    flags = null;
} else {
    int cnt = BufferCodec.readCompactInt(buf);
    // A count below zero, or above the remaining byte count, throws BufferUnderflowException
    // before any allocation.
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
    position = BufferCodec.readIntValue(buf);
  }

  @Override
  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
    assert buf!=null;

    if (flags == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    // The length goes out as a variable-length int and is read back by readCompactInt in the
    // buffer constructor.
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
    BufferCodec.putInt(position, buf);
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
    res = res + "\t\tboolean5: " + enabled + "\n";
    res = res + "\t\telementkey1: " + elementKey + "\n";
    res = res + "\t\tint2: " + count + "\n";
    res = res + "\t\tint4: " + position + "\n";
    return res;
  }
}
