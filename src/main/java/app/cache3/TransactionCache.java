/*
 * Gives a transaction a working copy of cache entries. It builds next versions of the
 * transaction's own elements and of any parent entries not already in that set, and it records new
 * elements and deleted keys. Lookups go through findElement and invariant checks through
 * checkInvariants. prepare then stages added, changed and deleted entries in storage and commits
 * them together, undoing every entry if any step throws. The CacheContents getters split elements
 * into own and shared parts by ownCount, because own entries always come first in ops and in
 * elements.
 */
package app.cache3;

import transaction3.AbstractTransaction;

import app.transaction.MissingTolerantTask;
import app.transaction.MissingTolerantWriter;

import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementIsNotInCacheElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.AbstractElementProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import element.cache.CacheEntry;
import element.cache.TransactionalElementCache;

import lombok.SneakyThrows;

import meta.element.MetaElement;

public class TransactionCache extends  AbstractElementProvider implements TransactionElements, CacheContents {

	/**
	 * Elements created during the transaction via addElement, in insertion order; prepare gives
	 * each one a storage entry.
	 */
	private ArrayList addedElements;
	private AbstractTransaction context; 
	/**
	 * Own entries first, then the parent's extra entries; elements[i] is the next version of
	 * ops[i]'s element.
	 */
	private CacheEntry[] ops;
	private CacheEntry[] addedOps;

	/**
	 * Entries to delete on prepare, keyed by the element key; the constructor creates it when a
	 * base cache is given.
	 */
	private HashMap deletedMap;
	/**
	 * Filled by prepare from each op's prepareCommit, in ops order, and passed on by createRecord.
	 */
	private app.cache3.CacheEntry[] snapshots; 
	private MetaElement[] elements;
	/**
	 * Number of entries passed in as ops, before parent entries are appended;
	 * elements[0..ownCount) are own and the rest are shared.
	 */
	private int ownCount;

	private TransactionalElementCache storage;
	private MissingTolerantTask parentCache;
	private MissingTolerantWriter baseCache;
	
	public TransactionCache(TransactionalElementCache storage, AbstractTransaction context, CacheEntry[] ops,
			MissingTolerantTask parentCache, MissingTolerantWriter baseCache, HashMap deletedMap) {
		
		this.storage = storage;
		this.context = context;

		// Taken before merging, so it counts only the caller's entries. Example: 2 own plus 3
		// parent targets with 1 duplicate gives ops of length 4 and ownCount 2.
		this.ownCount = ops.length;
		if (parentCache != null) {
			// own entries first, then the parent's entries not already present
			this.ops = new CacheEntry[ops.length + parentCache.getTargets().length];
			System.arraycopy(ops, 0, this.ops, 0, ops.length);
		
			int n = ops.length;

			for (CacheEntry entry : parentCache.getTargets()) {
				if (!ArrayUtil.contains(ops, entry)) {
					this.ops[n++] = entry;
				}
			}
			
			// Duplicates leave unused slots at the end; the array is replaced by one of exactly n
			// so no null entries remain for later loops.
			if (n < this.ops.length) {
				this.ops = (CacheEntry[]) ArrayUtil.copyInto(this.ops, new CacheEntry[n]);
			}
		}
		else {
			this.ops = ops;
		}
		
		this.deletedMap = deletedMap;
		this.parentCache = parentCache;
		this.baseCache = baseCache;
		
		if (baseCache != null) {
			if (this.deletedMap == null) {
				this.deletedMap = new HashMap();
			}
			
			// Every base target is scheduled for deletion; a key seen twice keeps the last entry.
			for (CacheEntry entry : baseCache.getTargets()) {
				this.deletedMap.put(entry.getKey().elem, entry);
			}
		}

		elements = new MetaElement[this.ops.length];
		
		try {
			for (int i = 0; i < this.ops.length; i++) {
				// Each op gets its own next version, so edits made during the transaction stay off
				// the stored element until prepare commits them.
				elements[i] = (MetaElement) this.ops[i].getElement().createNextVersion();
			}
		}
		catch (ElementException exc) {
			throw new ApplicationRuntimeException(exc);
		}

		this.addedElements = new ArrayList();
	}

	/**
	 * Lombok's SneakyThrows lets the checked element exceptions below escape without a throws
	 * clause.
	 */
	@SneakyThrows
	public MetaElement findElement(KeyKey key) {
		
		// Working versions are searched before added elements, and the first match by group key
		// pair wins.
		for (MetaElement element : elements) {
			if (element.getGroupKeyPair().equals(key)) {
				return element;
			}
		}

		for (Object obj : addedElements) {
			MetaElement element = (MetaElement) obj;
			if (element.getGroupKeyPair().equals(key)) {
				return element;
			}
		}
		
		// Since && binds tighter than ||, each source is checked only when present. A key missing
		// from every list counts as deleted if any of the three sources reports it so; otherwise
		// it is simply not cached.
		if ((deletedMap != null) && deletedMap.containsKey(key.elem)
			|| (parentCache != null) && parentCache.isMissing(key.elem)
			|| (baseCache != null) && baseCache.isMissing(key.elem)) {

			throw new ElementDeletedException(key);
		}
		
		throw new ElementIsNotInCacheElementException(key);
	}

	public void checkInvariants(boolean atStart) throws TransactionExecutionException {
		
		try {
			// Each element is checked with this cache as its provider, working versions first and
			// then added elements.
			for (MetaElement element : elements) {
				element.checkInvariants(this, atStart);
			}
	
			for (MetaElement element : (ArrayList<MetaElement>) addedElements) {
				element.checkInvariants(this, atStart);
			}
		}
		catch (Exception exc) {
			
			if (atStart) {
				throw new TransactionExecutionException("Transaction failed. Invariants did not hold on transaction start.", exc);
			}
			else {
				throw new TransactionExecutionException("Transaction failed. Invariants violated.", exc);
			}
		}
	}

	public void clean() throws ElementException {
				
		// The parent receives all elements plus ownCount so it can tell own elements from shared
		// ones; the base cache is handled after the parent.
		if (parentCache != null) {
			parentCache.applyEach(elements, ownCount, this);
		}
		
		if (baseCache != null) {
			baseCache.transferTo(this);
		}
	}

	public void addElement(MetaElement e) {
		// Checked only when assertions are enabled; otherwise a null would be stored and fail
		// later in findElement.
		assert e != null;
		addedElements.add(e);
	}

	public void prepare() throws TransactionExecutionException {
		
		try {
			// Allocated before any staging so undo can walk it; slots stay null until staged,
			// which is why undo skips nulls.
			addedOps = new CacheEntry[addedElements.size()];
			
			for (int i = 0; i < addedElements.size(); i++) {
				MetaElement element = (MetaElement) addedElements.get(i);
				CacheEntry added = storage.getOrCreateEntry(context, element.getGroupKeyPair());
				addedOps[i] = added;
				
				added.stage(element);
			}
			
			snapshots = new app.cache3.CacheEntry[elements.length];
			
			for (int i = 0; i < ops.length; i++) {
				CacheEntry entry = ops[i];
				
				// The version passed in is the one findElement returns for the entry's key, which
				// is the working copy from elements when present.
				snapshots[i] = entry.prepareCommit(
					findElement(entry.getKey()));
			}
	
			if (deletedMap != null) {
				for (CacheEntry entry : (Collection<CacheEntry>) deletedMap.values()) {
					entry.stageDelete();
				}
			}
			
			// Runs only after every add, change and delete has been staged, so a failure while
			// staging leaves nothing committed.
			commitAll();
		} 
		catch (Exception exc) {
			// Rolls back added entries, ops and deletions before rethrowing as
			// TransactionExecutionException.
			undo();
			throw new TransactionExecutionException(exc);
		}
	}
	
	private void commitAll() {
		// Commit order is added entries, then ops, then deletions, the same order prepare stages
		// them.
		for (CacheEntry entry : addedOps) {
			entry.commitStaged();
		}

		for (CacheEntry entry : ops) {
			entry.commitStaged();
		}

		if (deletedMap != null) {
			for (CacheEntry entry : (Collection<CacheEntry>) deletedMap.values()) {
				entry.commitStaged();
			}
		}
	}
	
	private void undo() {
		for (CacheEntry entry : addedOps) {
			if (entry != null) {
				entry.undo();
			}
		}

		for (CacheEntry entry : ops) {
			entry.undo();
		}

		if (deletedMap != null) {
			for (CacheEntry entry : (Collection<CacheEntry>) deletedMap.values()) {
				entry.undo();
			}
		}
	}
	
	public StoredTransaction createRecord(short type, AbstractTransaction transaction) {

		// An empty array stands in for no deletions here, while getDeletedKeys returns null in
		// that case.
		ElementKey[] deletedKeys = (deletedMap == null) ? new ElementKey[0] :
			(ElementKey[]) deletedMap.keySet().toArray(new ElementKey[deletedMap.size()]);

		// The key comes from the constructor's context, not from the transaction argument.
		return new StoredTransaction(type, context.getKey2(), addedElements,
					elements, snapshots, deletedKeys);
	}

	// -------------------------------------------------------------------------- CacheContents

	public MetaElement[] getOwnElements() {

		// With no parent entries the internal array is returned itself, not a copy, so writes to
		// it change this cache.
		if ((elements.length == ownCount)) {
			return elements;
		}
		
		// Otherwise only the own prefix is copied. Example: 4 elements with ownCount 2 return
		// elements[0] and elements[1].
		MetaElement[] own = new MetaElement[ownCount];
		System.arraycopy(elements, 0, own, 0, ownCount);
		
		return own;
	}
	
	public int getOwnCount() {
		return ownCount;
	}

	public MetaElement[] getAddedElements() {
		// Returns a new array in the order the elements were added.
		return (MetaElement[]) addedElements.toArray(new MetaElement[addedElements.size()]);
	}

	public MetaElement[] getSharedElements() {
		
		// The suffix after ownCount, which is an empty array when there is no parent cache or
		// every parent entry was already own.
		MetaElement[] elems = new MetaElement[elements.length - ownCount];
		System.arraycopy(elements, ownCount, elems, 0, elems.length);
		
		return elems;
	}
	
	public ElementKey[] getDeletedKeys() {
		
		return (deletedMap == null) ? null :
			(ElementKey[]) deletedMap.keySet().toArray(new ElementKey[deletedMap.size()]);
	}
}
