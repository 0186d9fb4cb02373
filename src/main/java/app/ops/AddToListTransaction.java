/*
 * Adds a folder to the sending user's key list and makes the folder public, notifying peers when
 * the folder has children. Its own elements arrive in order: the user at index 0 and the folder at
 * index 1. perform ends through a silent abort if the folder is already public. Target lookup adds
 * a TargetFinderFilter for key5 and the typeGroupD children. That filter passes each file element
 * to targetFinder5, which is also the index returned as the cache hook.
 */
package app.ops;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import files.ElementIndex;
import meta.element.MetaElement;
import app.element.FolderElement2;
import app.element.UserElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import app.transaction3.TransactionElements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class AddToListTransaction extends AbstractTransaction {

	private ElementKey key5;
	ElementIndex targetFinder5;
	
	@Override
    public void addTargetFinders(ArrayList finders) {

        super.addTargetFinders(finders);

        finders.add(new TargetFinderFilter(this, key5, true, ElementTypeGroups.typeGroupD));
    }

	@Override
	protected boolean isTransactional() {
		return false;
	}

	@Override
	protected void perform(TransactionElements elements) throws TransactionSilentAbortException {

		final UserElement sender = (UserElement)elements.getOwnElements()[0];

		final FolderElement2 root = (FolderElement2)elements.getOwnElements()[1];
		// A folder that is already public leaves nothing to do, so the transaction ends through
		// TransactionSilentAbortException.
		if(root.isPublic())
			throw new TransactionSilentAbortException();

		ArrayList keys = sender.copyUserKeys();
        // Adding only when the key is absent keeps the folder key in the list at most once.
        if(!keys.contains(root.getKey()))
		    keys.add(root.getKey());
        sender.setUserKeys(keys);
        
        root.makePublic();
        
        // Peers are told only when the folder has children, and WORLD is the single recipient key.
        if(root.countChildren(false) > 0) {
            ArrayList dummy = new ArrayList(1);
            dummy.add(ElementKey.WORLD);
            notifyPeers(root, dummy, elements);
        }
	}

    @Override
    protected ElementIndex getCacheHook() {
        return targetFinder5;
    }

	protected Collection collectTargets(MetaElement[] owned) {

        ServiceLocator locator = ServiceLocator.getInstance();
		return locator.getUser().getKeyKeys();
	}

    public short getType() {
        return 121;
    }

     
    public AddToListTransaction() {
    }
    
    @Override
    public int getSizeHint(ByteBuffer message) {

        int size = super.getSizeHint(message);
        
        // The first byte holds the number of blocks; each block is a serialized id, an int length
        // and its bytes, and all of them are passed to the base class.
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
