/*
 * Message type 1403 linking one ElementKey to a list of ElementRelation values and a list of
 * RelationData values. The keyed constructor starts an empty relations list that addRelation
 * fills, while sharedRelations is set only by decoding. getSizeHint decodes the tagged blocks
 * after the parent's section, reading relation elements through the shared serialization manager.
 * getBodySize writes key, relations and sharedRelations, each only when non-null.
 */
package app.messages2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.RelationData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class KeyRelationsMessage extends SerialObject {
  
  private ArrayList relations;
  private ArrayList sharedRelations;
  private ElementKey key;
  
  @Override
  public short getType() {
    return 1403;
  }
  
  /**
   * Only this constructor creates the relations list; hasRelations and addRelation need it, or a
   * decoded relations block, to be present.
   */
  public KeyRelationsMessage(ElementKey elementKey) {
    key = elementKey;
    relations = new ArrayList();
  }
  
  public KeyRelationsMessage() {
  }
  
  /**
   * True once at least one relation has been added or decoded.
   */
  public boolean hasRelations() {
    return !relations.isEmpty();
  }
  
  public void addRelation(ElementRelation relation) {
    relations.add(relation);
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
      ElementKey decodedKey;
      switch (blockType) {
        // sharedRelations
        case -234430262:
          count = BufferCodec.readCompactInt(buffer);
          sharedRelations = new ArrayList();
          for (int k = 0; k < count; k++){
            // Each element is read through ObjectSerializer's serialization manager and cast, so a
            // block holding another type fails with ClassCastException.
            sharedRelations.add((RelationData) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
          }
        break;
        
        // key
        case 106164915:
          // The key payload is a single serialized ElementKey with no count prefix.
          decodedKey = ElementKey.createFromData(buffer);
          key = decodedKey;
        break;
        
        // relations
        case 109407671:
          count = BufferCodec.readCompactInt(buffer);
          relations = new ArrayList();
          for (int k = 0; k < count; k++){
            relations.add((ElementRelation) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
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
    // Blocks are emitted in the order key, relations, sharedRelations; the reader dispatches on
    // tags, so decoding does not depend on this order.
    if ((key != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,106164915);
      key.toBytes(buffer);
      patchLength(buffer, lengthPos);
    }
    if ((relations != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,109407671);
      int s = relations.size();
      BufferCodec.putVarInt(s, buffer);
      for (Iterator iterator = relations.iterator(); iterator.hasNext();) {
        ElementRelation relation = (ElementRelation) iterator.next();
        relation.toBytes(buffer);
        s--;
      }
      assert s == 0;
      patchLength(buffer, lengthPos);
    }
    if ((sharedRelations != null)) {
      bitsUnused++;
      lengthPos = reserveLengthField(buffer,-234430262);
      int s = sharedRelations.size();
      BufferCodec.putVarInt(s, buffer);
      for (Iterator iterator = sharedRelations.iterator(); iterator.hasNext();) {
        RelationData relation = (RelationData) iterator.next();
        // Written with the element's own toBytes, while the reader goes through the serialization
        // manager.
        relation.toBytes(buffer);
        s--;
      }
      assert s == 0;
      patchLength(buffer, lengthPos);
    }
    writeBlocks(buffer, bitsUnused, countPos, header);
    return (header + 1);
  }
}
