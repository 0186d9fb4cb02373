/*
 * Base for message types whose own wire section holds no fields. Decoding reads this level's block
 * count and passes every block to addBlock and then readBlock. Encoding reserves a count byte and
 * calls writeBlocks with zero blocks of its own. In both directions the parent's section is
 * handled first by the super call.
 */
package app.messages2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;
import fetch.ElementResolver;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends SerialObject implements SearchAffect {
  
  public BaseMessage() {
  }
  
  public void onEvent(ElementResolver resolver) {
  }
  
  @Override
  public int getSizeHint(ByteBuffer buffer) {
    int size = super.getSizeHint(buffer);
    byte blockCount = buffer.get();
    for (int i = 0; i < blockCount; i++) {
      int blockEnd = BufferCodec.readSerialized(buffer);
      int blockType = buffer.getInt();
      int blockStart = buffer.position();
      // this class has no own blocks, every block goes to the generic handling
      addBlock(buffer, blockEnd, blockType, size);
      readBlock(buffer, blockStart, blockEnd, blockType);
    }
    // Adds one to the parent's value; each subclass level in this package does the same.
    return (size + 1);
  }
  
  @Override
  public int getBodySize(ByteBuffer buffer) {
    int header = super.getBodySize(buffer);
    byte bitsUnused = 0;
    int countPos = reserveByte(buffer);
    writeBlocks(buffer, bitsUnused, countPos, header);
    return (header + 1);
  }
}
