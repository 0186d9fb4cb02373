/*
 * A SingleKeyTargetFinder whose per-element skip check gathers data into the owning BaseMessage2:
 * files report each chunk from collectAccesses(false) via registerChunk, and folders report each
 * child's primary access via registerAccess. It tolerates deleted or never-existing elements and
 * rethrows every other ElementException.
 */
package transactions;

import app.element.FileElement;
import app.element.FolderElement;
import app.element.FolderEntry;

import chunk.Chunk;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;

import meta.element.MetaElement;

import java.util.ArrayList;

class ClearanceTargetFinder extends SingleKeyTargetFinder 
{
	final BaseMessage2 owner;
	
	ClearanceTargetFinder(BaseMessage2 owner, ElementKey rootKey, ElementKey targetKey, boolean lockTarget, byte... operationType) 
	{
		super(rootKey, targetKey, lockTarget, operationType);
		this.owner = owner;
	}

	@Override
	public boolean shouldSkip(MetaElement element) 
	{
		if (element instanceof FileElement) 
		{
			FileElement f = (FileElement)element;
			ArrayList<Chunk> blocks = f.collectAccesses(false);
			
			for (Chunk chunk : blocks) 
			{
				owner.registerChunk(element.getKey(), chunk);
			}
		}
		else if (element instanceof FolderElement) 
		{
			FolderElement f = (FolderElement)element;		      			         
			for (FolderEntry entry : f.getChildren())
			{
				// Registered under the child entry's owner key, not the folder's own key.
				owner.registerAccess(entry.getOwnerKey(), entry.getPrimary().getAccess());
			}
		}
		// Always false, so every visited element is kept; the registration above is a side effect
		// of the check.
		return false;
		
	}
	
	@Override
	public void propagateError(ElementException e) throws ElementException
	{
		if (e instanceof ElementDeletedException || e instanceof ElementNeverExistedException) 
		{
			// deleted or never existing elements are ignored
		} 
		else 
		{
			throw e;
		}
	}
}
