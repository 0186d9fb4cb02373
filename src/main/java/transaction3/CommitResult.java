/*
 * Holds the server's reply to a commit: relations to refresh, uploads to start, two key-offset
 * states applied to the session, and a flag asking for a sync. It is read and written as tagged
 * blocks like AbstractTransaction.
 */
package transaction3;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;

import app.protocol.messages3.UploadsMessage;
import app.upload.KeyOffsetList;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CommitResult
  extends SerialObject
{
  /**
   * Relations to refresh; AbstractTransaction schedules an update for them and messages each user
   * key they contain.
   */
  private ElementRelation[] relations;
  /**
   * When true, the committing transaction pauses session polling.
   */
  private boolean needsSync;
  private UploadsMessage uploads;
  private KeyOffsetList primaryState;
  private KeyOffsetList secondaryState;
  
  public boolean requiresSync()
  {
    return this.needsSync;
  }
  
  public ElementRelation[] getRelations() {
    return this.relations;
  }
  
  public UploadsMessage getUploads() {
    return this.uploads;
  }
  
  public KeyOffsetList getPrimaryState() {
    return this.primaryState;
  }
  
  public KeyOffsetList getSecondaryState() {
    return this.secondaryState;
  }
  
  @Override
  public short getType()
  {
    return 1398;
  }
  
  @Override
public int getSizeHint(ByteBuffer buffer)
  {
    // Reads a count byte, then per block a length and an int tag. Known tags set a field, unknown
    // ones go to addBlock, and every block is handed to readBlock afterwards.
    int size = super.getSizeHint(buffer);
    
    byte blocks = buffer.get();
    for (int i = 0; i < blocks; i++) {
      int length = BufferCodec.readSerialized(buffer);
      int type = buffer.getInt();
      int pos = buffer.position();
      switch (type) {
      case -586339537: 
        this.needsSync = BufferCodec.readBoolean(buffer);
        break;
      case -226643310: 
        this.uploads = ((UploadsMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
        break;
      case 3496698: 
        int elementrelationslength = BufferCodec.readCompactInt(buffer);
        // A negative count, or one larger than the bytes still left, is rejected before the array
        // is allocated.
        if ((elementrelationslength < 0) || (elementrelationslength > buffer.remaining())) {
          throw new BufferUnderflowException();
        }
        this.relations = new ElementRelation[elementrelationslength];
        
        for (int i2 = 0; i2 < elementrelationslength; i2++) {
          this.relations[i2] = (ElementRelation)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }
        break;
      case 181936937: 
        this.primaryState = ((KeyOffsetList)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
        break;
      case 264523118: 
        this.secondaryState = ((KeyOffsetList)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
        break;
      default: 
        addBlock(buffer, length, type, size);
      }
      
      readBlock(buffer, pos, length, type); }
    // The extra 1 is the block-count byte.
    return size + 1;
  }
  
  @Override
public int getBodySize(ByteBuffer buffer) {
    // The count byte is reserved first and patched by writeBlocks. Null fields are skipped, and
    // the relations block holds a count followed by each relation.
    int size = super.getBodySize(buffer);
    byte blocks = 0;
    int pos = reserveByte(buffer);
    
    if (this.secondaryState != null) {
      blocks = (byte)(blocks + 1);
      int lenPos = reserveLengthField(buffer, 264523118);
      this.secondaryState.toBytes(buffer);
      patchLength(buffer, lenPos);
    }
    
    if (this.primaryState != null) {
      blocks = (byte)(blocks + 1);
      int lenPos = reserveLengthField(buffer, 181936937);
      this.primaryState.toBytes(buffer);
      patchLength(buffer, lenPos);
    }
    
    if (this.relations != null) {
      blocks = (byte)(blocks + 1);
      int lenPos = reserveLengthField(buffer, 3496698);
      BufferCodec.putVarInt(this.relations.length, buffer);
      ElementRelation[] arrayOfElementRelation;
      int j = (arrayOfElementRelation = this.relations).length; for (int i = 0; i < j; i++) { ElementRelation elR = arrayOfElementRelation[i];
        elR.toBytes(buffer);
      }
      patchLength(buffer, lenPos);
    }
    
    // The sync flag is always written, so a reply carries at least one block.
    blocks = (byte)(blocks + 1);
    int lenPos = reserveLengthField(buffer, -586339537);
    BufferCodec.putBoolean(this.needsSync, buffer);
    patchLength(buffer, lenPos);
    
    if (this.uploads != null) {
      blocks = (byte)(blocks + 1);
      lenPos = reserveLengthField(buffer, -226643310);
      this.uploads.toBytes(buffer);
      patchLength(buffer, lenPos);
    }
    
    writeBlocks(buffer, blocks, pos, size);
    return size + 1;
  }
}
