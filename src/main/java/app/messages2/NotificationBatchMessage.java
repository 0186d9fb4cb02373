/*
 * Message type 1400 carrying a list of Action notifications. The boolean constructor starts an
 * empty list for addNotification to fill, and getFirstNotification reads its head. Decoding
 * replaces the list with the elements of a notifications block, and encoding writes that block
 * only when the list is non-null.
 */
package app.messages2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class NotificationBatchMessage extends SerialObject {
  
  private ArrayList notifications;
  
  @Override
  public short getType() {
    return 1400;
  }
  
  /**
   * Creates the list that addNotification and getFirstNotification need; the no-argument
   * constructor leaves it null until a notifications block is decoded.
   */
  public NotificationBatchMessage(boolean init) {
    notifications = new ArrayList();
  }
  
  public NotificationBatchMessage() {
  }
  
  public Action getFirstNotification() {
    // Returns null for an empty list, otherwise element 0; after two adds, that is the first one
    // added.
    return ((Action) ((notifications.isEmpty()) ? null : notifications.get(0)));
  }
  
  public void addNotification(Action notification) {
    notifications.add(notification);
  }
  
  @Override
  public int getSizeHint(ByteBuffer buffer) {
    int size = super.getSizeHint(buffer);
    byte blockCount = buffer.get();
    for (int i = 0; i < blockCount; i++) {
      int blockEnd = BufferCodec.readSerialized(buffer);
      int blockType = buffer.getInt();
      int blockStart = buffer.position();
      int count;
      switch (blockType) {
        // notifications
        case -1161803523:
          count = BufferCodec.readCompactInt(buffer);
          notifications = new ArrayList();
          for (int k = 0; k < count; k++){
            // Each element is decoded in sequence by Action.fromBytes; the writer uses each
            // Action's toBytes.
            notifications.add(Action.fromBytes(buffer));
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
    if ((notifications != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,-1161803523);
      int s = notifications.size();
      BufferCodec.putVarInt(s, buffer);
      for (Iterator iterator = notifications.iterator(); iterator.hasNext();) {
        Action notification = (Action) iterator.next();
        notification.toBytes(buffer);
        s--;
      }
      assert s == 0;
      patchLength(buffer, lengthPos);
    }
    writeBlocks(buffer, bitsUnused, countPos, header);
    return (header + 1);
  }
}
