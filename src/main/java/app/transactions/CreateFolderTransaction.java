/*
 * Creates a named subfolder under a parent folder and records its key, or reuses an existing
 * folder when the name is already taken. perform looks the name up among the parent's children. On
 * a clash it either reuses the existing key through a silent abort, skips, renames or fails,
 * depending on the resolver. Otherwise it creates the child, stamps it, stores it in the data set
 * and inserts it into the parent's sorted child list. No fields of this class are serialized.
 */
package app.transactions;

import app.transaction3.TransactionElements;
import app.element.FolderElement2;
import transaction3.AbstractTransaction;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CreateFolderTransaction extends AbstractTransaction {

	private String description;

	private NodeName folderName;
	private long modifiedTime;
	private ElementKey parentKey;
	/**
	 * Never assigned in this class. While it is null, a name clash always reuses the existing
	 * folder.
	 */
	private DefaultTransactionHandler conflictResolver;
	
	/**
	 * The result read through getFolderKey. It is set both when a folder is created and when an
	 * existing one is reused.
	 */
	private ElementKey folderKey;

	/**
	 * Built once in the constructor so that perform can report to the same finder that
	 * addTargetFinders registered.
	 */
	private MissingElementTargetFinder parentTarget;
	
	
	public CreateFolderTransaction(ElementKey target, ElementKey parentKey, NodeName folderName, long modifiedTime)
	{
		super(target, parentKey);
		
		this.folderName = folderName;
		this.modifiedTime = modifiedTime;
		this.parentKey = parentKey;
		
		parentTarget = new MissingElementTargetFinder(this.parentKey, false, ElementTypeGroups.typeGroupD);
	}

	/**
	 * Returns null until perform has run. It is filled in even on a silent abort, so the caller
	 * still gets the existing folder's key.
	 */
	public ElementKey getFolderKey() {
		return folderKey;
	}
	

	@Override
	protected void addTargetFinders(ArrayList targetFinders) {
		super.addTargetFinders(targetFinders);
		targetFinders.add(parentTarget);
	}
	
	
	@Override
	protected void perform(TransactionElements dataSet) throws TransactionExecutionException {
		FolderElement2 parent = (FolderElement2) dataSet.getOwnElements()[0];

		// Passes the parent's access list to the finder registered for the parent.
		parentTarget.reportMissing(parent.getAccessList());
		
		ArrayList targetChilds = parent.listChildInfo();

		int i;
        // i holds the position of the clashing child, which supplies its key below.
        if ((i = targetChilds.indexOf(folderName)) >= 0) {
        	KeyedRef ref = (KeyedRef) targetChilds.get(i);
        	if (conflictResolver == null) {
        		this.folderKey = ref.key;
        		throw new TransactionSilentAbortException("Using existing folder " + folderName);
        	}

        	// Only the name, the existing key and the final true describe the clash. The other
        	// arguments are zeros and a dummy key.
        	EDecision decision = this.conflictResolver.getDelegate().decideTransfer(
        			folderName, 
        			ref.key, 
        			0, 
        			0,
        			ElementKey.createDummy((byte) 15), 
        			0, 
        			0,
        			true);
        	// The existing entry is expected to have element type 15. Its key becomes the result,
        	// and the abort keeps any new folder from being created.
        	if (decision == EDecision.REPLACE) {
        		assert ref.key.getElementType() == 15;
        		this.folderKey = ref.key;
        		throw new TransactionSilentAbortException("Using existing folder " + folderName);
        	}
        	else if (decision == EDecision.SKIP) {
        		throw new TransactionSilentAbortException("Folder with same name already exists: " + folderName);
        	}
        	else if (decision == EDecision.RENAME) {
        		// The assertion checks that the new name no longer matches any child.
        		folderName = folderName.makeUnique(targetChilds);
            	assert targetChilds.indexOf(folderName) < 0;            	
            }
        	else if (decision == EDecision.FAIL) {
        		throw new TransactionExecutionException("Name conflict with " + ref);
        	}
        }
        
    	long mightBeModified = ClockSync.getTimeMillis();
		// The child gets the current clock time. Its parent reference is stamped with
		// modifiedTime, or with that same clock time when modifiedTime is 0, as in a caller that
		// passes 0.
		FolderElement2 newChild = parent.createChildAt(dataSet, this.folderName, mightBeModified);

		// finally, stamp the element
		newChild.updateParentRef(getOwner2(), getTargetKey(), modifiedTime == 0 ? mightBeModified : modifiedTime);
		this.folderKey = newChild.getKey();

        newChild.setDescription(description);
        
        // store subfolder
        dataSet.addElement(newChild);

        // add the child folder metadata to the list of folder children
        parent.insertSorted(new KeyedRef(this.folderName, folderKey), targetChilds);
        
        // Checked only when assertions are enabled. The created key must belong to typeGroupA.
        assert this.folderKey.isOfTypes(ElementTypeGroups.typeGroupA);
	}


	@Override
	public short getType() {
		return 113;
	}



	// ----------------------------------------------------------------------------------------
	// BEGIN_CODE_GEN -- Do not modify the following section
	// ----------------------------------------------------------------------------------------
	public CreateFolderTransaction() {
	}

	/**
	 * This class writes no blocks of its own, so every tag read here is handed to the base class.
	 */
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		final int $OFFSET = super.getSizeHint(buffer);
		final int $nparms = buffer.get();
		for (int $i = 0; $i < $nparms; $i += 1) {
			final int $len = BufferCodec.readSerialized(buffer);
			final int $tag = buffer.getInt();
			final int $start = buffer.position();
			switch ($tag) {

			default:
				addBlock(buffer, $len, $tag, $OFFSET);
				break;
			}
			readBlock(buffer, $start, $len, $tag);
		}
		return $OFFSET + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		final int $OFFSET = super.getBodySize(buffer);
		byte $nparms = 0;
		final int $nparms_pos = reserveByte(buffer);

		writeBlocks(buffer, $nparms, $nparms_pos, $OFFSET);

		return $OFFSET + 1;
	}


}
