/*
 * Serialisable holder of an owner key and a list of ElementRelation objects. It reads and writes
 * itself as a tagged map of optional entries, in the same scheme as ElementRelation. Nested
 * relations are read back through the ObjectSerializer serialization manager and written with
 * their own toBytes.
 */
package com.lanladex.domain.identity.relation;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PendingList extends SerialObject {

	private ElementKey owner;
	private ArrayList pends; //of ElementRelation

	/**
	 * Returns the held list itself. It is null until set, for example by reading a buffer that has
	 * the list entry.
	 */
	public ArrayList getPends() {
		return pends;
	}

	@Override
	public String toString() {
		return new StringBuilder ().append ("Pending list for: ").append (owner).append (", ").append (pends == null ? 0 : pends.size ()).append (" pends").toString ();
	}

	@Override
	public short getType() {
		return 309;
	}
	
/** @see com.lanladex.common.compiler.serialization.SerialObject#getSizeHint(ByteBuffer) */
	@Override
	public int getSizeHint (ByteBuffer buffer){

		int returnPosition = super.getSizeHint (buffer);

		byte mapSize = buffer.get ();
		for (int i = 0; i < mapSize; i++){
			int outerType = BufferCodec.readSerialized (buffer);
			int key = buffer.getInt ();
			int position = buffer.position ();
  		switch (key) {
  		  case 106164915:
      	this.owner = ElementKey.createFromData (buffer);
        break;
  		  case 109407671:
      	// A count of 0 still creates an empty list, so a written empty list reads back as empty,
      	// not null.
      	int length = BufferCodec.readCompactInt (buffer);
      	this.pends = new ArrayList<ElementRelation> ();
  			for (int j = 0; j < length; j ++){
    			// Each element is decoded by the serialization manager and cast, so an entry of
    			// another type fails with ClassCastException.
    			ElementRelation value = (ElementRelation) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
      	  pends.add(value);
      	}	
        break;
		    default: 
		      addBlock (buffer, outerType, key, returnPosition);
		      break;	
      }
      finishEntry (buffer, position, outerType, key);
		}
		return returnPosition + 1;
	}
	
/** @see com.lanladex.common.compiler.serialization.SerialObject#getBodySize(ByteBuffer) */
	@Override
	public int getBodySize (ByteBuffer buffer){

		int returnPosition = super.getBodySize (buffer);
		byte mapSize = 0;
		int mapSizePosition = reserveByte (buffer);
		// handle map entry
		if (this.owner != null) {
  		mapSize++;
      int lengthPosition = this.reserveLengthField (buffer, 106164915);
      this.owner.toBytes (buffer);
      this.patchLength (buffer, lengthPosition);
		}
		// handle map entry
		if (this.pends != null) {
		  mapSize ++;
  		int lengthPosition = this.reserveLengthField (buffer, 109407671);
      // write array length
      int size = pends.size();
			BufferCodec.putVarInt (size, buffer);
			for (ElementRelation value : (ArrayList<ElementRelation>) pends){
				value.toBytes (buffer);
				size--;
			}
			assert size == 0;
			patchLength (buffer,lengthPosition);
		}
		writeBlocks (buffer, mapSize, mapSizePosition, returnPosition);
		return returnPosition + 1;
	}


}
