/*
 * Transaction that replaces a group member's role on the first element it owns. addTargetFinders
 * adds a ChangeRoleFinder, which writes founderKey into this object, and perform then refuses to
 * change the founder's role. A KeyVersionException is passed on as TransactionExecutionException,
 * and the serialized body has no blocks of its own, so memberKey, role and founderKey are not
 * carried in it.
 */
package app.transaction2;

import app.access2.Group2;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ChangeRoleTransaction extends AbstractTransaction {
	
	private ElementKey memberKey;
	private ElementKey role;
	/**
	 * Package-private so that ChangeRoleFinder can set it; it stays null until that finder's
	 * shouldSkip runs.
	 */
	ElementKey founderKey;

	public ChangeRoleTransaction() {
	}
	
	public ChangeRoleTransaction(Group2 group, ElementKey memberKey, ElementKey role) {
		super(group);
		this.memberKey = memberKey;
		this.role = role;
	}
	
	/**
     * calls super method and adds the finder that records the founder key
     * @param finderList ArrayList that contains the target finders
     */
	@Override
	protected void addTargetFinders(ArrayList finderList)
	{
		super.addTargetFinders(finderList);
		
		finderList.add(new ChangeRoleFinder(this));
	}
	
	/**
     * Changes the role of the member; the founder's role cannot be changed.
     * @param ownElements the elements modified by the transaction
     * @throws TransactionExecutionException if the role could not be changed
     */
	@Override
	protected void perform(TransactionElements ownElements) throws TransactionExecutionException
	{
	    try {
	        // If founderKey is still null, the comparison is false and the change goes ahead, so
	        // the finder must run first.
	        if(memberKey.equals(founderKey)) {
	            throw new TransactionExecutionException("Role of founder cannot be changed.");
	        }
	        Group2 accessModel = (Group2) ownElements.getOwnElements()[0];
	        accessModel.replaceMember(memberKey, role);
	    } catch (KeyVersionException e) {
	        throw new TransactionExecutionException(e);
	    }
	}
	
	@Override
    public short getType() {
        return 137;
    }

    @Override
    public int getSizeHint(ByteBuffer input) {
       int result=super.getSizeHint(input);  
       // The block count is one signed byte, and each block is a tag, a field id and its data.
       // With no fields of its own, every block goes to addBlock before readBlock.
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
       // One more than the inherited value, matching the increment in getBodySize.
       return result+1;
    }
        
    @Override
    public int getBodySize(ByteBuffer output) {
        int result = super.getBodySize(output);
        byte blockCount = 0;
        // Reserves room for the block count; writeBlocks later receives that position with an
        // own-block count of 0.
        int pos = reserveLength(output);
        writeBlocks(output, blockCount, pos, result);
        result++;
        return result;
    }

}
