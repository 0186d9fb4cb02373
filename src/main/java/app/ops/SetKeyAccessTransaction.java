/*
 * Works on the current user's password category and removes the clearance for a folder's group key
 * pair, unless the folder's content info already matches the given symmetric key. The constructor
 * targets the user's subscriber and the access-list key of type 10, and records the folder's group
 * key pair. Target lookup adds a KeyPairFinder for that pair, so the folder can be found during
 * perform.
 */
package app.ops;

import app.access.PasswordCategory;
import cipher.SymmetricKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.targetfinder.KeyPairFinder;
import app.element.FolderElement2;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import app.transaction3.TransactionElements;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SetKeyAccessTransaction extends AbstractTransaction {

	private KeyKey keypair;
	private SymmetricKey pair;
	
    public SetKeyAccessTransaction(FolderElement2 subject, SymmetricKey pair) {

    	super(ServiceLocator.getInstance().getUser().getSubscriber(), ServiceLocator.getInstance().getUser().getAccessList().getKeyOfType((byte) 10));
        this.keypair = subject.getGroupKeyPair();
        this.pair = pair;
    }

	@Override
	protected boolean isTransactional() {
		return false;
	}

	@Override
	protected void addTargetFinders(ArrayList finders) {
        super.addTargetFinders(finders);

        finders.add(new KeyPairFinder(keypair.user, keypair.elem));
    }

	@Override
	protected void perform(TransactionElements elements) throws TransactionSilentAbortException {
		
		final PasswordCategory cat = (PasswordCategory)elements.getOwnElements()[0];

        // The folder is looked up through the category's crypto context using the stored key pair,
        // and is cast to FolderElement2.
        FolderElement2 folder = (FolderElement2)cat.getCryptoContext().findElement(keypair);
        // A matching password means the clearance is kept, and the transaction ends through a
        // silent abort.
        if(folder.getContentInfo().matchesPassword(pair)){
        	throw new TransactionSilentAbortException();
        }

		cat.removeClearance(keypair.elem);
	}

    public short getType() {
        return 194;
    }

    /**
     * Leaves keypair and pair unset, although addTargetFinders and perform both read them.
     */
    public SetKeyAccessTransaction() {
    }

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
        byte blocks = 0;
        int block_count_pos = reserveByte(message);


        writeBlocks(message, blocks, block_count_pos, size);

        ++size;

        return size;
    }
}
