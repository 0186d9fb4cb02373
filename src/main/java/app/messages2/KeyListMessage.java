/*
 * Message type 1402 carrying a timestamp, an enabled flag and three lists of ElementKey values,
 * all encoded as tagged blocks. getSizeHint decodes: after the parent's section it reads a block
 * count, then for each block its end, its int tag and a payload chosen by the tag, sending unknown
 * tags to addBlock. getBodySize writes the same fields, reserving a count byte and one length
 * field per block and patching each length once its payload is written.
 */
package app.messages2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class KeyListMessage extends SerialObject {
  
  private boolean enabled;
  private long timestamp;
  private ArrayList ownedKeys;
  private ArrayList sharedKeys;
  private ArrayList keys;
  
  @Override
  public short getType() {
    return 1402;
  }
  
  public KeyListMessage() {
  }
  
  @Override
  public int getSizeHint(ByteBuffer buffer) {
    int size = super.getSizeHint(buffer);
    // The count is a signed byte, so a value read as negative makes the loop run zero times.
    byte blockCount = buffer.get();
    for (int i = 0; i < blockCount; i++) {
      int blockEnd = BufferCodec.readSerialized(buffer);
      int blockType = buffer.getInt();
      int blockStart = buffer.position();
      int count;
      switch (blockType) {
        // ownedKeys
        case -1454360309:
          // List payload is a compact count followed by that many keys; the list is replaced
          // rather than appended to, so a repeated tag keeps only the last block.
          count = BufferCodec.readCompactInt(buffer);
          ownedKeys = new ArrayList();
          for (int k = 0; k < count; k++){
            ownedKeys.add(ElementKey.createFromData(buffer));
          }
        break;
        
        // timestamp
        case -1022731362:
          timestamp = BufferCodec.readLong(buffer);
        break;
        
        // enabled
        case -591048721:
          enabled = BufferCodec.readBoolean(buffer);
        break;
        
        // keys
        case -464338492:
          count = BufferCodec.readCompactInt(buffer);
          keys = new ArrayList();
          for (int k = 0; k < count; k++){
            keys.add(ElementKey.createFromData(buffer));
          }
        break;
        
        // sharedKeys
        case 194750848:
          count = BufferCodec.readCompactInt(buffer);
          sharedKeys = new ArrayList();
          for (int k = 0; k < count; k++){
            sharedKeys.add(ElementKey.createFromData(buffer));
          }
        break;
        
        default:
        
        addBlock(buffer, blockEnd, blockType, size);
        break;
      }
      // Runs after every branch, known or unknown, with the start position recorded before the
      // payload was read.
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
    // Lists are written only when non-null, so a null list is absent from the wire and stays null
    // when decoded into an object made by the no-argument constructor.
    if ((keys != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,-464338492);
      int s = keys.size();
      BufferCodec.putVarInt(s, buffer);
      for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
        ElementKey element = (ElementKey) iterator.next();
        element.toBytes(buffer);
        s--;
      }
      // Checks that the iterator yielded exactly size() keys; this only runs with assertions
      // enabled.
      assert s == 0;
      patchLength(buffer, lengthPos);
    }
    if ((sharedKeys != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,194750848);
      int s = sharedKeys.size();
      BufferCodec.putVarInt(s, buffer);
      for (Iterator iterator = sharedKeys.iterator(); iterator.hasNext();) {
        ElementKey element = (ElementKey) iterator.next();
        element.toBytes(buffer);
        s--;
      }
      assert s == 0;
      patchLength(buffer, lengthPos);
    }
    if ((ownedKeys != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,-1454360309);
      int s = ownedKeys.size();
      BufferCodec.putVarInt(s, buffer);
      for (Iterator iterator = ownedKeys.iterator(); iterator.hasNext();) {
        ElementKey element = (ElementKey) iterator.next();
        element.toBytes(buffer);
        s--;
      }
      assert s == 0;
      patchLength(buffer, lengthPos);
    }
    // Timestamp and enabled are written unconditionally, so this section always holds at least
    // these two blocks.
    bitsUnused++;
    lengthPos = reserveLengthField(buffer,-1022731362);
    BufferCodec.putLong(timestamp, buffer);
    patchLength(buffer, lengthPos);
    bitsUnused++;
    lengthPos = reserveLengthField(buffer,-591048721);
    BufferCodec.putBoolean(enabled, buffer);
    patchLength(buffer, lengthPos);
    // bitsUnused now holds the number of blocks written here, two to five, and is handed to
    // writeBlocks together with the reserved count position.
    writeBlocks(buffer, bitsUnused, countPos, header);
    return (header + 1);
  }
}
