/*
 * Transaction that removes an array of keys from the group it owns and, when the group has a root,
 * from that root too. Each removed key is also listed as a target. The array is set only when
 * getSizeHint reads the block with its field id and is written by getBodySize as a count followed
 * by each key, and a KeyVersionException during removal becomes a TransactionExecutionException.
 */
package app.transaction2;

import app.access2.Group2;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;
import java.util.Collection;

import meta.element.MetaElement;

public class RemoveKeysTransaction extends AbstractTransaction {
	
	/**
	 * Must be non-null before perform or collectTargets, because both of them iterate it.
	 */
	private ElementKey[] keys;
	
	/**
     * Removes the keys from the group and, if present, from its root.
     * @param ownElements the elements modified by the transaction
     * @throws TransactionExecutionException if the keys could not be removed
     */
	@Override
	protected void perform(TransactionElements ownElements) throws TransactionExecutionException
	{
	    try {
	        Group2 group = (Group2) ownElements.getOwnElements()[0];
	        group.removeKeys(keys, null);
	        // The root is optional; when there is none, only the group itself is changed.
	        if(group.getRoot()!=null){
	            for(ElementKey key: keys){
	                group.getRoot().remove(key);
	            }
	        }
	    } catch (KeyVersionException e) {
	        throw new TransactionExecutionException(e);
	    }
	}
	
	/**
     * Adds every removed key as a target.
     * @param elements the elements of the transaction
     * @return Collection
     */
	@Override
    public Collection collectTargets(MetaElement[] elements) {
    	Collection collection = super.collectTargets(elements);
    	// Adds one KeyKey per key in the array, after the inherited targets.
    	for(ElementKey key: keys)
    	    collection.add(new KeyKey(key));
        return collection;
    }
	
	@Override
    public short getType() {
        return 136;
    }

    @Override
    public int getSizeHint(ByteBuffer input) {
       int result = super.getSizeHint(input);  
       int blockCount = input.get();
       for(int blockCounter=0; blockCounter<blockCount;blockCounter++){
         int tag = BufferCodec.readSerialized(input);
         int fieldId = input.getInt();
         int pos = input.position();
          switch(fieldId){
            case -266751905: {
              final int amount = BufferCodec.readCompactInt(input);
              // Rejects negative counts and counts above the unread bytes before allocating; for
              // example, with 10 bytes left a count of 11 throws IllegalArgumentException.
              if (amount < 0 || amount > input.remaining()) {
                throw new IllegalArgumentException("Invalid key count: " + amount);
              }
              keys = new ElementKey[amount];
              for (int index = 0; index < amount; index++) {
                ElementKey key = ElementKey.createFromData(input);
                keys[index] = key;
              }
              break;
            }
            default:
                addBlock(input, tag, fieldId, result);  
          }
         readBlock(input, pos, tag, fieldId);
       }
       return result + 1;
    }
        
    @Override
    public int getBodySize(ByteBuffer output) {
        int result = super.getBodySize(output);
        byte blockCount = 0;
        final int blockCountPos = reserveLength(output);
        // A null keys array writes no block, so a reader leaves keys null.
        if (keys != null) {
            blockCount++;
            final int pos = reserveLengthField(output, -266751905);
            // Writes the length first and then each key, the order in which the reader reads them.
            BufferCodec.putVarInt(keys.length, output);
            for (ElementKey element : keys) {
                element.toBytes(output);
            }
            patchLength(output, pos);
        } 
        writeBlocks(output, blockCount, blockCountPos, result);
        result++;
        return result;
    }
        
}
