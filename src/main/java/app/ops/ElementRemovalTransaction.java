/*
 * Removes access to a folder. It first unlocks the folder through the reverse finder, then revokes
 * or rekeys the clearances of the other owned elements. When shouldRevoke is set, it also drops
 * the folder's password from the parent group's password category. Finally it processes the root
 * and unlocks the folder again. Owned element 0 must be the folder. A KeyLinksException from any
 * step is reported and turned into a TransactionExecutionException.
 */
package app.ops;

import app.access.ElementBase;
import app.access.PasswordCategory;
import crypto2.KeyPairHolder;
import cipher.SymmetricKey;
import cipher.UserPassword;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.KeyedTargetFinder;
import app.logging.ErrorReporter;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import app.element.Element;
import app.element.FolderElement2;
import app.element.GroupElement;
import app.element.UserElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ElementRemovalTransaction extends ReadOnlyOp {

    /**
     * Keys of the elements that lose their clearance in updateTargets; every other owned
     * ElementBase gets the new private key.
     */
    private ArrayList targets = new ArrayList();

    ElementKey ownerKey;

	GroupElement keyHolder;

    /**
     * When true, notifyHolders removes the folder's password, its clearance and the user's access
     * key.
     */
    boolean shouldRevoke;

    private KeyedTargetFinder targetFinder3;
	private KeyTargetFinder reverseFinder;        
	
	@Override
    protected void addTargetFinders(ArrayList finders) {

        super.addTargetFinders(finders);

        finders.add(reverseFinder);
        finders.add(targetFinder3);
        finders.add(new ChildListProbe(this));
    }

    public short getType() {
        return 123;
    }

	@Override
	protected void perform(TransactionElements elements) throws ElementUndecryptableException, NullKeyElementException, TransactionExecutionException {
		
		final MetaElement[] owned = elements.getOwnElements();
		final FolderElement2 folder = (FolderElement2)owned[0];
        
        try {
            // The folder is unlocked through a FallbackElementFinder over these elements twice:
            // once before the changes and again after processRoot, so the second unlock sees the
            // updated elements.
            reverseFinder.applyTransaction(folder, elements);
	        updateTargets(folder, targets, owned);

            notifyHolders(elements, folder);

            targetFinder3.processRoot(folder, elements);
            reverseFinder.applyTransaction(folder, elements);
            
        } catch (KeyLinksException e) {
            ErrorReporter.reportError(e);
            throw new TransactionExecutionException(e);
        }	    	        
    }

    
    private void notifyHolders(TransactionElements elements, FolderElement2 folder) {

        if(shouldRevoke) {
			// The password category is found by the parent group's subscriber together with the
			// key of type 10 in its access list; keyHolder must be a MetaElement whose parent is a
			// GroupElement.
			GroupElement parentGroup = (GroupElement)((MetaElement)keyHolder).getParent();
			UserElement user = (UserElement)elements.findElement(new KeyKey(folder.getSubscriber()));
			PasswordCategory pwc = (PasswordCategory)elements.findElement(new KeyKey(parentGroup.getSubscriber(),
                        parentGroup.getAccessList().getKeyOfType((byte) 10)));

			// The folder key is dropped from three places: the category's clearances, the folder's
			// password, and the user's access keys.
			pwc.removeClearance(folder.getKey());
			folder.getContentInfo().setPasswordKey((SymmetricKey) null, (UserPassword) null);
			user.removeAccessKey(folder.getKey());
		}

    }

    /** Elements whose key is in targets lose their clearance for the element;
     * the others get a new key pair, otherwise the content info is cleared.
     * @param replace the element whose key is replaced
     * @param targets keys of the elements that lose their clearance
     * @param owned the elements of the transaction
     */
    private void updateTargets(Element replace, ArrayList targets, MetaElement[] owned) {

        
        // Collects the elements that keep access and therefore need the new private key.
        ArrayList messages = new ArrayList();
        for(MetaElement me: owned){
        	if(me instanceof ElementBase){
        		ElementBase elem = (ElementBase)me;
        		
        		if(targets.contains(elem.getKey())){
        			elem.revokeClearance(replace.getKey());
        		}else{
        			messages.add(elem);
        		}
        	}
        }
        
        // With at least one remaining holder, a fresh key pair is made: its public key goes into
        // the folder's content info, and each remaining holder's clearance gets the private key.
        // With no holder left, the meta is cleared instead.
        if(!messages.isEmpty()) {


            KeyPairHolder keyPair = new KeyPairHolder();
            replace.getContentInfo().setMeta(keyPair.getPublicKey());


            for(ElementBase base : (ArrayList<ElementBase>)messages){
                base.findClearance(replace.getKey()).setContact(keyPair.getPrivateKey());
            }
        }
        else {
            (replace.getContentInfo()).clearMeta();
        }
    }

    @Override
    public int getSizeHint(ByteBuffer message) {

        int size = super.getSizeHint(message);
        
        // Reads the block count byte, then passes every block to the base class; this class keeps
        // none of them.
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
        // No blocks of this class's own are written, so the reserved count byte is filled with
        // zero.
        byte blocks = 0;
        int block_count_pos = reserveByte(message);


        writeBlocks(message, blocks, block_count_pos, size);

        ++size;

        return size;
    }
}
