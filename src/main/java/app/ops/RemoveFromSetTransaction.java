/*
 * Takes a folder out of the user's key list and marks the folder's content info as not public.
 * Owned element 0 is the user and element 1 the folder, whose content info must be a
 * PublicFolderKeyLinks. When shouldRecord is true, as it is here, the reverse finder and the keyed
 * finder join target lookup. In that case the folder is also unlocked before and after
 * processRoot. A KeyCollector payload travels as an optional block tagged by a fixed length value,
 * and it also serves as the cache hook.
 */
package app.ops;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.KeyedTargetFinder;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import keylinks.PublicFolderKeyLinks;
import files.KeyCollector;
import meta.element.MetaElement;
import app.element.FolderElement2;
import app.element.UserElement;
import services.ServiceLocator;
import app.transaction3.TransactionElements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class RemoveFromSetTransaction extends ReadOnlyOp {

    KeyCollector payload;
    protected ElementKey ownerKey;

    private KeyedTargetFinder targetFinder4;
	private KeyTargetFinder reverseFinder;        

    /**
     * Being protected and non-final, this can be overridden by a subclass to skip the extra
     * finders and the recording steps in perform.
     */
    protected boolean shouldRecord() { return true; }

    protected void addTargetFinders(ArrayList finders) {

        super.addTargetFinders(finders);

        if(shouldRecord()) {
            finders.add(reverseFinder);
            finders.add(targetFinder4);
        }
    }

	@Override
	protected void perform(TransactionElements elements) throws ElementUndecryptableException, NullKeyElementException, TransactionExecutionException {
		
		final MetaElement[] metas = elements.getOwnElements();
		final UserElement user = (UserElement)metas[0];
		final FolderElement2 folder = (FolderElement2)metas[1];

        try {
            if(shouldRecord())
                reverseFinder.applyTransaction(folder, elements);
            
            ArrayList keys = user.copyUserKeys();
            // Removing in a loop drops every copy of the folder key, not just the first one.
            while (keys.remove(folder.getKey())) {}
            user.setUserKeys(keys);

            PublicFolderKeyLinks root = (PublicFolderKeyLinks)folder.getContentInfo();
            // The folder's content info must be a PublicFolderKeyLinks.
            root.setPublic(false);

            if(shouldRecord()) {
                targetFinder4.processRoot(folder, elements);
                reverseFinder.applyTransaction(folder, elements);
            }

        }catch(KeyLinksException e){
            throw new TransactionExecutionException(e);
        }
    }

    @Override
    public KeyCollector getCacheHook() {
        return payload;
    }

    public short getType() {
        return 122;
    }

    protected Collection collectTargets(MetaElement[] owned) {

        ServiceLocator locator = ServiceLocator.getInstance();
        // Targets come from the current user in the service locator, not from the owned elements.
        Collection targets = locator.getUser().getKeyKeys();
        return targets;
    }

    public RemoveFromSetTransaction() {}

    @Override
    public int getSizeHint(ByteBuffer message) {

        int size = super.getSizeHint(message);
        
        byte blocks = message.get();
        for(int i = 0; i < blocks; ++i) {

        	int block = BufferCodec.readSerialized(message);
        	int length = message.getInt();
            int pos = message.position();
            // A block whose length field equals the fixed constant is read as the KeyCollector
            // payload, and any other block goes to the base class; readBlock then runs for every
            // block.
            switch(length) {
                case -408302883:
                    payload = (KeyCollector)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(message);
                    break;
                default:
                    addBlock(message, block, length, size);
                    break;
            }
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
        int pos;

        // The payload block is written only when payload is set, which counts as one block.
        // reserveLengthField gets the same constant that getSizeHint matches, and patchLength runs
        // after the payload bytes are written.
        if(payload != null) {

        	++blocks;
            pos = reserveLengthField(message, -408302883);
            payload.toBytes(message);
            patchLength(message, pos);            
        }

        writeBlocks(message, blocks, block_count_pos, size);

        ++size;

        return size;
    }
}
