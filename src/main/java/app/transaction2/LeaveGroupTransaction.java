package app.transaction2;

import app.access2.Group2;
import app.cache3.CacheEntry;
import app.rpc.command.LinkCallback;
import app.rpc.command.PauseCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;
import java.util.Collection;

import meta.element.MetaElement;

/**
 * Removes the user from a group's pending list. It reaches the server as a pause request for the
 * group.
 */
public class LeaveGroupTransaction extends AbstractTransaction {
	
	private ElementKey user;

	@Override
	protected boolean isTransactional() {
		return false;
	}
	
	@Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] elements) {
	    // No write access type is demanded for any element.
	    return new EWriteAccessType[] {};
	}
	
	/**
     * Removes the user from the group.
     * @param ownElements the elements modified by the transaction
     * @throws TransactionExecutionException if the user could not be removed
     */
	@Override
	protected void perform(TransactionElements ownElements) throws TransactionExecutionException
	{
	    // The group must be the first own element.
	    Group2 group = (Group2) ownElements.getOwnElements()[0];
	    // A false result means the user was not pending, and the transaction then fails.
	    boolean found = group.removePending(user);
	    if(!found) throw new TransactionExecutionException("Could not leave group - " +
	    		"it seems we have already left it earlier.");
	}
	
	/**
     * Adds the target key and the user as targets.
     * @param elements the elements of the transaction
     * @return Collection
     */
	@Override
    public Collection collectTargets(MetaElement[] elements) {
    	Collection collection = super.collectTargets(elements);
        collection.add(new KeyKey(getTargetKey()));
        collection.add(new KeyKey(user));
        return collection;
    }
	
	/**
     * Sends a pause request for the group to the server.
     * @param proxy
     * @param callback
     */
	@Override
    public void dispatch(ServerCommandApi proxy, LinkCallback callback) {
	    
	    StoredTransaction data = getDataSet();
	    // Uses the first updated element and the first stamp, so the stored data set must hold at
	    // least one of each.
	    Group2 group = (Group2) data.getUpdatedElements()[0];
	    CacheEntry stamp = data.getStamps()[0];
	    
	    // The wrapper completes the link step with an empty IdentityRelationMessage once the pause
	    // succeeds.
	    PauseCallback newCallback = new LeaveGroupCallback(this, callback);
	    
	    proxy.sendPauseRequest(newCallback, group.getGroupKey(), stamp, group.getCurrentUser().getSignature());
    }
    
	@Override
    public short getType() {
        return 141;
    }

    @Override
    public int getSizeHint(ByteBuffer input) {
       int result=super.getSizeHint(input);  
       // The block count is one signed byte, so at most 127 blocks are read, and a negative value
       // reads none.
       byte blockCount=input.get();
       for(int blockCounter=0; blockCounter<blockCount;blockCounter++){
         int tag = BufferCodec.readSerialized(input);
         int fieldId = input.getInt();
          int pos=input.position();
          // Blocks other than the user go to addBlock.
          switch(fieldId){
              case 3599307: {
                user=ElementKey.createFromData(input);
                break;
              }
              default:
                addBlock(input, tag, fieldId, result);  
          }
         readBlock(input, pos, tag, fieldId);
       }
       // Returns one more than the parent's result, as getBodySize does.
       return result+1;
    }
        
    @Override
    public int getBodySize(ByteBuffer output) {
        int result = super.getBodySize(output);
        byte blockCount = 0;
        int pos = reserveLength(output);
        // A null user writes no block, and a reader then leaves user null.
        if(user != null) {
          blockCount++;
          final int pos1 = reserveLengthField(output, 3599307);
          user.toBytes(output);
          patchLength(output, pos1);
        }
        writeBlocks(output, blockCount, pos, result);
        result++;
        return result;
    }

}
