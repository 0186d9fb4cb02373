/*
 * Transaction that gives a folder a key pair and records a clearance for the folder's key on each
 * target element. Own element 0 is the folder and the rest are targets. The private key lives in a
 * field. Existing folder meta is kept only while that field is set; otherwise the meta is cleared
 * and a new KeyPairHolder replaces it, unless a stored pendingError aborts first. addTargetFinders
 * adds parentOp after the base finders.
 */
package app.ops;

import app.access.ElementBase;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import crypto2.KeyPairHolder;
import crypto2.PrivateKey;
import app.transaction.DependencyResolver;
import app.element.FolderElement2;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;

public class PropagateOp extends AbstractTransaction {
    private DependencyResolver parentOp;
    PrivateKey privateKey;
    ElementException pendingError;

    @Override
    protected void addTargetFinders(ArrayList result) {
        // Base finders come first, then parentOp is appended.
        super.addTargetFinders(result);
        result.add(parentOp);
    }
    
    @Override
    protected void perform(TransactionElements elements) throws TransactionExecutionException {
        MetaElement[] meta = elements.getOwnElements();
        FolderElement2 folder = (FolderElement2) meta[0];
        // Capacity meta.length-1 fits the targets that follow the folder at index 0.
        ArrayList<ElementBase> targets = new ArrayList<ElementBase>(meta.length-1); 
        for (int i = 1; i < meta.length; i++) {
            targets.add((ElementBase)meta[i]);
        }
        
        // check before we overwrite keys
        if(privateKey==null && folder.getContentInfo().hasMeta()){
        	// With no private key, the existing meta can't be reused. A stored pendingError is
        	// thrown, wrapped, before anything is cleared.
        	if(pendingError!=null){
        		throw new TransactionExecutionException(pendingError);
        	}
        	// Clearing the meta makes the next block generate a fresh key pair.
        	folder.getContentInfo().clearMeta();
        }
        
        if(!folder.getContentInfo().hasMeta()){
            // activate is tried once. A folder that is still not loaded aborts the transaction
            // rather than getting new meta.
            if(!folder.isLoaded()){
                folder.activate();
                if(!folder.isLoaded()){
                    throw new TransactionExecutionException("Could not activate "+folder+". Should not happen. :)");
                }
            }
            // The private half stays in privateKey for the clearances; only the public key goes
            // into the folder meta.
            KeyPairHolder folderKeys = new KeyPairHolder();
            privateKey = folderKeys.getPrivateKey();
            folder.getContentInfo().setMeta(folderKeys.getPublicKey());
        }
        
        // Renew time-stamp of clearance
        short stamp = (short)MonotonicClock.nanoTime(); 
        // Every target gets the same stamp and the same private key.
        for (ElementBase target : targets) {
            target.addClearance(folder.getKey(), privateKey , stamp);
        }
        // Peers are notified only when the folder has at least one child.
        if(folder.countChildren(false)>0){
            HashSet repair = new HashSet();
            // Keys come from the first target alone. With no targets, get(0) throws
            // IndexOutOfBoundsException.
            targets.get(0).collectElementKeys(repair);
            notifyPeers(folder, repair, elements);
        }        
    }

    public short getType() {
        return (short) 0x6E;
    }
    
    public int getSizeHint(ByteBuffer buffer) {
        int expect = super.getSizeHint(buffer);
        byte c = buffer.get();
        for (int i = 0; i < c; i++) {
            int size = BufferCodec.readSerialized(buffer);
            int n = buffer.getInt();
            int offset = buffer.position();
            readField(buffer, size, n, expect);
            finishField(buffer, offset, size, n);
        }
        return expect + 1;
    }    
    
    public int getBodySize(ByteBuffer buffer) {
        int sizeHint = super.getBodySize(buffer);
        int totalLen = readBodyLength(buffer);
        readField(buffer, (byte)0, totalLen, sizeHint);
        return sizeHint + 1;
    }
}
