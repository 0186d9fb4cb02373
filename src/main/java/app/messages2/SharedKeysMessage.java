/*
 * Message type 1414, extending KeyRelationsMessage with a shared flag and its own list of
 * ElementKey values. Both directions handle the parent's section first and then a separate section
 * for this level with its own block count, so the wire holds one counted section per class level.
 * The shared block is always written, the keys block only when the list is non-null.
 */
package app.messages2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class SharedKeysMessage extends KeyRelationsMessage {
  
  private boolean shared;
  /**
   * Separate from the parent's fields; it is written under its own tag in this level's section.
   */
  private ArrayList keys;
  
  @Override
  public short getType() {
    return 1414;
  }
  
  public SharedKeysMessage(ElementKey elementKey, ArrayList keyList, boolean isShared) {
    super(elementKey);
    shared = isShared;
    keys = keyList;
  }
  
  public SharedKeysMessage(ElementKey elementKey, ElementKey singleKey, boolean isShared) {
    // Wraps the single key in a one-element list, so key K becomes [K].
    this(elementKey, singletonList(singleKey), isShared);
  }
  
  private static ArrayList singletonList(ElementKey elementKey) {
    ArrayList grouped = new ArrayList();
    grouped.add(elementKey);
    return grouped;
  }
  
  public SharedKeysMessage() {
  }
  
  @Override
  public int getSizeHint(ByteBuffer buffer) {
    // The parent consumes its whole section here, leaving the buffer at this level's count byte.
    int size = super.getSizeHint(buffer);
    byte blockCount = buffer.get();
    for (int i = 0; i < blockCount; i++) {
      int blockEnd = BufferCodec.readSerialized(buffer);
      int blockType = buffer.getInt();
      int blockStart = buffer.position();
      int count;
      switch (blockType) {
        // shared
        case -529395963:
          shared = BufferCodec.readBoolean(buffer);
        break;
        
        // keys
        case 21620877:
          count = BufferCodec.readCompactInt(buffer);
          keys = new ArrayList();
          for (int k = 0; k < count; k++){
            keys.add(ElementKey.createFromData(buffer));
          }
        break;
        
        default:
        
        addBlock(buffer, blockEnd, blockType, size);
        break;
      }
      readBlock(buffer, blockStart, blockEnd, blockType);
    }
    return (size + 1);
  }
  
  @Override
  public int getBodySize(ByteBuffer buffer) {
    int header = super.getBodySize(buffer);
    byte bitsUnused = 0;
    int countPos = reserveByte(buffer);
    int lengthPos;
    // shared has no null state, so this block is always present; an object decoded from a section
    // lacking it keeps the default false.
    bitsUnused++;
    lengthPos = reserveLengthField(buffer,-529395963);
    BufferCodec.putBoolean(shared, buffer);
    patchLength(buffer, lengthPos);
    if ((keys != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,21620877);
      int s = keys.size();
      BufferCodec.putVarInt(s, buffer);
      for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
        ElementKey element = (ElementKey) iterator.next();
        element.toBytes(buffer);
        s--;
      }
      assert s == 0;
      patchLength(buffer, lengthPos);
    }
    writeBlocks(buffer, bitsUnused, countPos, header);
    return (header + 1);
  }
}
