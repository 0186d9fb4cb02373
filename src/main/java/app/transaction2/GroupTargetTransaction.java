/*
 * Transaction that links a KeyedRef into a container element. perform adds the ref's key to the
 * container's access list and inserts the ref among its sorted children, and onCommit then posts a
 * GENERAL event keyed by the container key. addTargetFinders creates a MissingElementTargetFinder
 * for that key and keeps it for perform, and only the key is serialized as a block.
 */
package app.transaction2;

import app.cache3.CacheContents;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.element.ContainerElement;
import com.lanladex.domain.meta.event.EEventType;
import services.ServiceLocator;

public class GroupTargetTransaction extends AbstractTransaction {
	
	private ElementKey key;
	private KeyedRef element;
	/**
	 * Set in addTargetFinders and used in perform, so addTargetFinders must run before perform.
	 */
	private MissingElementTargetFinder targetFinder;
	
	public GroupTargetTransaction() {
	}
	
	public GroupTargetTransaction(ContainerElement group, KeyedRef element) {
		super(group);
		this.key = group.getKey();
		this.element = element;
	}
	
	/**
	 * calls super method and adds the missing element finder
	 * @param finderList ArrayList that contains the target finders
	 */
	@Override
	protected void addTargetFinders(ArrayList finderList)
	{
		super.addTargetFinders(finderList);
		
		targetFinder = new MissingElementTargetFinder(key, false, ElementTypeGroups.containerTypes);
		finderList.add(targetFinder);
	}
	
	/**
     * Adds the element's key to the access list and applies the link.
     * @param ownElements the elements modified by the transaction
     */
	@Override
	protected void perform(TransactionElements ownElements)
	{
	    ContainerElement group = (ContainerElement) ownElements.getOwnElements()[0];
	    // Reported before the new key is added, so the finder sees the access list as it was
	    // before this change.
	    targetFinder.reportMissing(group.getAccessList());
	    group.getAccessList().addKey(element.key);
	    group.insertSorted(element, group.listChildInfo());
	}
	

	@Override
	protected synchronized void onCommit(CacheContents cachedMC, IdentityRelationMessage identityKeyRelationship)
	{
	    super.onCommit(cachedMC, identityKeyRelationship);
	    // Runs after the inherited commit handling and uses the same container key that the finder
	    // was built with.
	    ServiceLocator.getEventBus().postEventByKey(new KeyKey(key), null, EEventType.GENERAL);
	}
	
	
	@Override
    public short getType() {
        return 142;
    }

    @Override
    public int getSizeHint(ByteBuffer input) {
       int result=super.getSizeHint(input);  
       byte blockCount=input.get();
       for(int blockCounter=0; blockCounter<blockCount;blockCounter++){
         int tag = BufferCodec.readSerialized(input);
         int fieldId = input.getInt();
          int pos=input.position();
          switch(fieldId){
              // The same field id is written in getBodySize, and the two must stay equal for the
              // key to round-trip.
              case 506342240: {
                key=ElementKey.createFromData(input);
                break;
              }
              default:
                addBlock(input, tag, fieldId, result);  
          }
         readBlock(input, pos, tag, fieldId);
       }
       return result+1;
    }
        
    @Override
    public int getBodySize(ByteBuffer output) {
        int result = super.getBodySize(output);
        byte blockCount = 0;
        int pos = reserveLength(output);
        // A null key writes no block, so reading leaves key null.
        if(key != null) {
          blockCount++;
          final int pos1 = reserveLengthField(output, 506342240);  
          key.toBytes(output);
          patchLength(output, pos1);
        }
        writeBlocks(output, blockCount, pos, result);
        result++;
        return result;
    }
        
}
