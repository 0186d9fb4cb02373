/*
 * Transaction that resets the owner key of the first element it owns, which must be a Group2. It
 * has no fields, so the body writes no blocks of its own. When reading, every block is handed to
 * addBlock.
 */
package app.transaction2;

import app.access2.Group2;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class RefreshGroupTransaction extends AbstractTransaction {
	
    public RefreshGroupTransaction() {
        super();
    }
    
    public RefreshGroupTransaction(Group2 group) {
        super(group);
    }
    
    /**
     * Resets the owner key of the group.
     * @param ownElements the elements modified by the transaction
     */
    @Override
    protected void perform(TransactionElements ownElements) {
        
        ((Group2) ownElements.getOwnElements()[0]).resetOwnerKey();
    }
    
    @Override
    public short getType() {
        return 160;
    }

    @Override
    public int getSizeHint(ByteBuffer input) {
       int result=super.getSizeHint(input);  
       // The count is one signed byte; readBlock gets the position just after each block's field
       // id.
       byte blockCount=input.get();
       for (int blockCounter = 0; blockCounter < blockCount; blockCounter++) {
           int tag = BufferCodec.readSerialized(input);
           int fieldId = input.getInt();
           int pos = input.position();
           switch(fieldId){
               default:
                 addBlock(input, tag, fieldId, result);  
           }
           readBlock(input, pos, tag, fieldId);
       }
       // One more than the inherited hint, matching the increment in getBodySize.
       return result + 1;
    }
        
    @Override
    public int getBodySize(ByteBuffer output) {
        int result = super.getBodySize(output);
        byte blockCount = 0;
        // The block count's place is reserved before any block is written, and writeBlocks
        // receives it with a count of 0.
        int pos = reserveLength(output);
        writeBlocks(output, blockCount, pos, result);
        result++;
        return result;
    }

}
