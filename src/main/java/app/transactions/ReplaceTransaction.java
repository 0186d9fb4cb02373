/*
 * Acts as a target finder that decides, for each element waiting to be placed in a container,
 * whether it replaces an existing entry with the same name. Pending elements are keyed by file
 * name. Decisions come from the planner's delegate and are stored under each pending element's
 * key. A replace adds the linked-type keys from the local element's access list to replacedKeys.
 * Both replace and skip lower pendingSize, which starts as the total size of the pending file
 * elements. Callers then read getDecision and getReplacedKeys.
 */
package app.transactions;

import app.element.ContainerElement;
import app.element.Element;
import app.element.FileElement;
import app.element3.ElementStore;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplaceTransaction extends MissingElementTargetFinder
{
	private DefaultTransactionHandler planner;
	private HashMap decisions;
	private HashMap pendingByKey;
	private ArrayList replacedKeys;

	private long pendingSize;

	public ReplaceTransaction(DefaultTransactionHandler planner, ElementKey lockTargetKey, FileName[] fileNames, Element... elements)
	{
		super(lockTargetKey, true, ElementTypeGroups.containerTypes);

		this.planner = planner;
		this.pendingByKey = new HashMap();
		this.decisions = new HashMap();
		this.replacedKeys = new ArrayList();
		this.pendingSize = 0;

		// If fileNames is given, it must have at least as many entries as elements. When two
		// entries share a name, the later one wins in the map, but both sizes still count toward
		// pendingSize.
		for(int i = 0; i < elements.length; ++i)
		{
			this.pendingByKey.put(fileNames != null ? fileNames[i] : elements[i].getName(), elements[i]);
			// Only FileElement sizes count. Other kinds add 0.
			this.pendingSize += sizeOf(elements[i]);
		}
	}

	@Override
	protected void onMatch(MetaElement target)
	{
		// Existing links are matched to pending elements through each link's payload. Links with
		// no pending counterpart are ignored.
		ElementStore links = ((ContainerElement)target).getLinks();
		if(links != null)
		{
			for(OwnedPayloadRecord existing : links.getAllElements())
			{
				Element localSource = (Element)this.pendingByKey.get(existing.getPayload());
				if(localSource == null)
					continue;

				EDecision result = this.decideFromServer(existing, localSource);

				// Decisions made from links only record the result. They do not change
				// replacedKeys or pendingSize.
				this.decisions.put(localSource.getKey(), result);
			}
		}
	}

	@Override
	public void propagateError(ElementException ex) throws ElementException
	{
		// A deleted target, or one that never existed, is not treated as an error. Any other
		// ElementException is rethrown.
		if(ex instanceof ElementDeletedException || ex instanceof ElementNeverExistedException)
			return;

		throw ex;
	}

	@Override
	public boolean shouldSkip(MetaElement e)
	{
		Element localElement = (Element)e;
		Element pending = (Element)this.pendingByKey.get(localElement.getName());
		// Without a pending element of the same name, or if the local element is deleted, the
		// target is kept and no decision is recorded.
		if(pending == null || localElement.isDeleted())
			return false;

		// Each call records a decision and adjusts replacedKeys and pendingSize as a side effect.
		// A true result, meaning skip, is given only for REPLACE.
		EDecision result = this.decideReplace(localElement, pending);
		this.decisions.put(pending.getKey(), result);
		return result == EDecision.REPLACE;
	}

	private EDecision decideFromServer(OwnedPayloadRecord existing, Element localElement)
	{
		// The existing side passes 0 for modified time and size. The local element is treated as
		// writable.
		return this.planner.getDelegate().decideTransfer(existing.getPayload(), existing.getOwner(), 0, 0, localElement.getKey(), localElement.getModifiedTime(), this.sizeOf(localElement), true);
	}

	private EDecision decideReplace(Element localElement, Element server)
	{
		EDecision decision = this.planner.getDelegate().decideTransfer(localElement.getName(), localElement.getKey(), localElement.getModifiedTime(), this.sizeOf(localElement), server.getKey(), server.getModifiedTime(), this.sizeOf(server), this.canWrite(localElement));
		if(decision == EDecision.REPLACE)
		{
			// For example, with a pending file of 40 bytes and pendingSize at 40, a SKIP lowers
			// pendingSize to 0. A REPLACE instead subtracts the local element's size.
			this.replacedKeys.addAll(localElement.getAccessList().getKeysOfTypes(ElementTypeGroups.linkedTypes));
			this.pendingSize -= sizeOf(localElement);
		}
		else if(decision == EDecision.SKIP)
		{
			this.pendingSize -= sizeOf(server);
		}
		return decision;
	}

	private boolean canWrite(MetaElement target)
	{
		try {
			// lets the ElementException catch below compile; it is thrown without being declared
			if (false) {
				throw (ElementException) null;
			}
			// Any ElementException thrown while checking the write scope counts as no write
			// access.
			return target.getWriteAccessScope().can(EWriteAccessType.WRITE);
		} catch(ElementException ex) { return false; }
	}

	public ElementKey[] getReplacedKeys()
	{
		// Returns a new array on each call. Keys collected by separate replacements are not
		// deduplicated.
		return (ElementKey[])this.replacedKeys.toArray(new ElementKey[this.replacedKeys.size()]);
	}

	private long sizeOf(Element ex)
	{
		return ex instanceof FileElement ? ((FileElement)ex).getSize() : 0;
	}

	public EDecision getDecision(ElementKey key)
	{
		// Returns null for a key with no recorded decision.
		return (EDecision)this.decisions.get(key);
	}
}
