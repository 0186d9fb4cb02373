/*
 * Stores a symmetric key as the clearance for an element key in a password category, which is the
 * single owned element. The body carries no blocks of its own: the block count it writes is zero,
 * and the blocks it reads are handed to the base class.
 */
package app.ops;

import app.access.PasswordCategory;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import transaction3.AbstractTransaction;
import app.transaction3.TransactionElements;

import java.nio.ByteBuffer;

/** Stores a symmetric key for an element key in the password category.
 */
public class KeyAssignTransaction extends AbstractTransaction {

	private ElementKey key;
	private SymmetricKey value;

	public KeyAssignTransaction(PasswordCategory category, ElementKey key, SymmetricKey value) {
		super(category);
		this.key = key;
		this.value = value;
	}

	@Override
	protected void perform(TransactionElements elements) {
		
		((PasswordCategory)elements.getOwnElements()[0]).putClearance(key, value);
	}

    public short getType() {
        return 195;
    }

    /**
     * Leaves key and value unset; only the constructor taking a category sets them.
     */
    public KeyAssignTransaction() {}
    
    @Override
    public int getSizeHint(ByteBuffer message) {

        int size = super.getSizeHint(message);
        
        byte blocks = message.get();
        for(int i = 0; i < blocks; ++i) {

        	int block = BufferCodec.readSerialized(message);
        	int length = message.getInt();
            int pos = message.position();
            addBlock(message, block, length, size);
            readBlock(message, pos, block, length);
        }
        size++;
        
        return size;
    }

    @Override
    public int getBodySize(ByteBuffer message) {

        int size = super.getBodySize(message);
        // A byte is reserved for the block count and is filled by writeBlocks once the blocks are
        // known; here the count stays zero.
        int block_count_pos = reserveByte(message);
        int number_of_blocks = 0;

        writeBlocks(message, (byte)number_of_blocks, block_count_pos, size);

        ++size;

        return size;
    }
}
