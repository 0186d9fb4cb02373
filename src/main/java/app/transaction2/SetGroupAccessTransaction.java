/*
 * Transaction that sets a group's janitor key and updates its members from three parallel arrays
 * of keys, names and scopes. perform applies every change and aborts silently with
 * TransactionSilentAbortException when neither the janitor key nor any member changed. The body
 * has no blocks of its own, so none of these fields is serialized through it.
 */
package app.transaction2;

import app.access2.Group2;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import java.nio.ByteBuffer;

public class SetGroupAccessTransaction extends AbstractTransaction {
	
	/**
	 * keys, names and scopes are parallel: index i of each describes one member, so names and
	 * scopes need at least keys.length entries.
	 */
	private ElementKey[] keys;
	private String[] names;
	private EWriteAccessScope[] scopes;
	private ElementKey ownerKey;
	
	public SetGroupAccessTransaction() {
	}
	
	public SetGroupAccessTransaction(Group2 group, ElementKey ownerKey, ElementKey[] keys, String[] names, EWriteAccessScope[] scopes) {
		super(group);
		this.ownerKey = ownerKey;
		this.keys = keys;
		this.names = names;
		this.scopes = scopes;
	}
	
	/**
     * Sets the janitor key and updates the members of the group.
     * @param ownElements the elements modified by the transaction
     * @throws TransactionSilentAbortException if nothing was changed
     */
	@Override
	protected void perform(TransactionElements ownElements) throws TransactionSilentAbortException
	{
	    Group2 group = (Group2) ownElements.getOwnElements()[0];
	    boolean changed = false;
	    // getJanitorKey() must be non-null here; an equal key leaves changed false.
	    if(!group.getJanitorKey().equals(ownerKey)) {
	        group.setJanitorKey(ownerKey);
	        changed = true;
	    }
	    for (int index = 0; index < keys.length; index++) 
	    {
	        boolean changedKey = group.updateMember(keys[index], names[index], scopes[index]);
	        // Uses |= instead of a short-circuit check so updateMember still runs for every index
	        // after an earlier change; for example, results false, true, false give changed true.
	        changed |= changedKey;
	    }
	    // When nothing changed, the transaction aborts silently instead of failing.
	    if(!changed) {
	        throw new TransactionSilentAbortException();
	    }
	    
	}
	
	@Override
    public short getType() {
        return 138;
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
        writeBlocks(output, blockCount, pos, result);
        result++;
        return result;
    }

}
