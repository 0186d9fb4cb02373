/*
 * Base for elements that hold children: naming, child lookup, counting and listing, on-demand
 * loading, links, and serialization of the two name fields. A child lookup builds a
 * ResourceSearch, loads this element through invalidate, then visits the access list's keys
 * restricted to the subclass's getChildTypes. Loading always goes through the abstract load with a
 * callback. activate and loadWith start it with a RefreshListener, while loadWithPatience waits on
 * a CompletionWaiter. getSizeHint and getExtraSize are a pair: both handle the superclass layer
 * first and use the same field codes.
 */
package app.element;

import app.element3.AbstractSearch;
import app.element3.ElementKeySet;
import app.element3.ElementStore;
import app.element3.ResourceSearch;
import app.logging.ErrorReporter;
import app.lookup.ChildFinder;
import services.ServiceLocator;
import app.sync2.CompletionWaiter;
import app.sync2.SyncCallback;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.NoMatchFoundElementException;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import keylinknodes.KeyLinksNode;
import fetch.ElementResolver;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class ContainerElement extends Element {

	public ContainerElement(ElementKey key, ElementKey withRev, TransactionElements ts, long clock) {
		super(key, withRev, ts, clock);
	}

	public ContainerElement(ElementKey key, ContainerElement parent, TransactionElements ts, NodeName name,
			long lastModified, boolean hidden) {
		super(key, parent, ts, lastModified,hidden);		
		setDisplayName(name);
	}

	/**
	 * New children are FolderElement2 instances keyed with type byte 15, with this element as
	 * their parent.
	 */
	public FolderElement2 createChild(TransactionElements ts2, NodeName name,
                                      long lastModified, boolean hidden) {
		return new FolderElement2(keyFromByte((byte) 15),this, ts2, name,
				lastModified, hidden);
	}

	public FolderElement2 createChildAt(TransactionElements transaction,
			NodeName assignedPath, long lastModified) {
		return createChild(transaction, assignedPath, lastModified, false);
	}
	/**
	 * The name and hidden flag are taken from other, not from the displayName argument.
	 */
	public FolderElement2 createChildLike(TransactionElements transaction,
			NodeName displayName, FolderElement2 other, long lastModified) {
		return createChild(transaction, other.getName(), lastModified, other.isHidden());
	}

	private NodeName name;
	private NodeName displayName;

	/**
	 * displayName wins when set. If neither name is set, the parent reference is wrapped as the
	 * display name. The result falls back to name, then displayName, and finally NOT_FOUND.
	 */
	@Override
	public NodeName getName() {
		if (displayName == null){
			if (name==null){
				setDisplayName(NodeName.wrap(getParentRef()));
			}
			return name!=null?name:displayName!=null?displayName:NodeName.NOT_FOUND;
		}
		return displayName;
	}

	
	public void setDisplayName(FileName fileName){
		displayName=NodeName.wrap(fileName);
	}

	@Override
	public FileName getFileName() {
		return getName();
	}

	@Override
	public void setFileName(FileName fileName) {
		setDisplayName(fileName);
	}

	abstract public KeyLinksNode newAccessView();

	public boolean hasChildNamed(FileName dir) {
		try {
			// The search's error comes through without being declared.
			if (false) {
				throw (NoMatchFoundElementException) null;
			}
			findChild(dir, false);
			return true;
		} catch (NoMatchFoundElementException e) {
			return false;
		}
	}

	public void collectKeys(Set collection) {
	}

	/**
	 * The search runs to completion inside findChildAsync, so the ChildFinder already holds its
	 * result when getElement is read.
	 */
	public Element findChild(FileName fileName,
			boolean includeHidden) {
		ChildFinder find=new ChildFinder(includeHidden);
		findChildAsync(find,fileName);
		return (Element) find.getElement();
	}

	/**
	 * notifyFinished is called before returning, so the listener has seen the end of the search by
	 * the time the caller gets it.
	 */
	public AbstractSearch findChildAsync(ElementEventListener listener,
			FileName fileName) {
		ResourceSearch search = new ResourceSearch(this, listener, fileName);
		startSearch(search);
		search.notifyFinished();
		return search;
	}

	/**
	 * invalidate loads this element first, because the access list is only meaningful once loaded.
	 * This element is passed for unlocking only when isUnlocked is true, and null otherwise.
	 */
	protected void startSearch(ResourceSearch search){
		invalidate();
		getAccessList().visitKeys(getCryptoContext(), isUnlocked()?this:null,
				getSubscriber(), search, false, getChildTypes());
	}

	/**
	 * tp counts the snapshot entries of c1's element type that sort before it, and is stored as
	 * c1's value. Example: for [A(type 5), B(type 6), C(type 5)] where C compares at or above c1
	 * (type 5), A raises tp to 1 and B is skipped, so c1 goes in at index 2 with value 1. With no
	 * snapshot the key is added without a position.
	 */
	@SuppressWarnings("unchecked")
	public void insertSorted(KeyedRef c1, ArrayList sortedSnapshot) {
		if (sortedSnapshot!=null){
			int tp=0;
			for (int i = 0; i<sortedSnapshot.size();i++) {
				KeyedRef c2=(KeyedRef) sortedSnapshot.get(i);
				if (c2.key.getElementType()==c1.key.getElementType()){
					if (c2.compareRefOrder(c1)>=0){
						sortedSnapshot.add(i,c1);
						getAccessList().addKeyWithValue(c1.key,tp);
						return;
					}
					tp++;
				}
			}
			sortedSnapshot.add(c1);
			getAccessList().addKeyWithValue(c1.key,tp);
			return;
		}
		getAccessList().addKey(c1.key);
	}

	/**
	 * The reload covers every child key including hidden ones, plus this element's own key
	 * appended at the end, together with any link records.
	 */
	public void refresh() {
		OwnedPayloadRecord[] links = getLinks()==null?null:getLinks().getAllElements();
		ArrayList deps = getChildren(true);
		deps.add(getKey());		
		ServiceLocator.getInstance().reload(this.getSubscriber(), deps, links, true);
	}

	abstract public byte[] getChildTypes();

	/**
	 * Lists name references of all children that are not deleted.
	 */
	public ArrayList listChildInfo() {
		// The IgnoreMissingHandler makes children that do not exist drop out instead of failing
		// the whole listing.
		ArrayList keys = getAccessList().createKeysWithHandler(getCryptoContext(), this, getSubscriber(),
				new IgnoreMissingHandler(this), false, ElementTypeGroups.typeGroupD);
		ArrayList childInfos = new ArrayList(keys.size());
		for (Object o:keys) {
			Element fleChild = (Element) o;
			if (!fleChild.isDeleted()) {
				KeyedRef ref = new KeyedRef(fleChild.getName(), fleChild.getKey());
				childInfos.add(ref);
			}
		}
		return childInfos;
	}

	/**
	 * Returns 0 without touching the access list when the element is not readable. Otherwise it
	 * starts a load if needed and counts, per child type, the keys that isReadableFor accepts.
	 */
	public int countChildren(boolean includeHidden) {
		if (isReadable()) {
			activate();
			int res=0;
			for (byte type:getChildTypes()){
				ArrayList c = getAccessList().getKeysOfTypesFiltered(includeHidden,type);
				for (Object object:c) {
					if (isReadableFor((ElementKey) object))res++;
				}
			}
			return res;
		}
		return 0;
	}

	/**
	 * Unlike countChildren, this neither checks readability nor starts a load. It stops at the
	 * first readable key.
	 */
	public boolean hasChildren(boolean includeHidden) {
		for (byte type:getChildTypes()){
			Iterator it = getAccessList().getKeysOfTypesFiltered(includeHidden,type).iterator();
			while (it.hasNext()) {
				if (isReadableFor((ElementKey) it.next()))return true;
			}
		}
		return false;
	}

	/**
	 * A missing access list is reported and treated as having no children.
	 */
	public ArrayList getChildren(boolean includeHidden) {
		ElementKeySet content = getAccessList();
		if (content == null){
			ErrorReporter.reportMessage("Children of "+this+", "+this.getKey()+", "+this.isReadable()+" are "+content);
			return new ArrayList(0);
		}
		return content.getKeysOfTypesMatching(this, includeHidden,
				getChildTypes());
	}

	
	/**
	 * Unlocked means readable and holding a power key.
	 */
	public boolean isUnlocked() {
		if (isReadable()){
			return getContentInfo().getPowerKey()!=null;
		}
		return false;
	}

	public abstract boolean isLoaded();
	public abstract void load(ElementResolver serviceProvider, SyncCallback callback);

	/**
	 * Starts loading this entry unless it is already loaded.
	 */
	public final void activate() {
		if (!isLoaded()) {
			loadWith(getCryptoContext());
		}
	}

	/**
	 * The RefreshListener posts a change event once the load succeeds.
	 */
	public final void loadWith(ElementResolver serviceProvider) {
		if (!isLoaded()) {
			load(serviceProvider, new RefreshListener(this));
		}
	}
	
	/**
	 * A PatienceOverException from the wait is rethrown wrapped in an ApplicationRuntimeException,
	 * so callers see no checked exception.
	 */
	public void invalidate() {
		try {
			loadWithPatience(0);
		} catch (PatienceOverException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	/**
	 * Nothing happens when the element is already loaded. Otherwise the load's completion is
	 * awaited through the waiter with the given timeout.
	 */
	public void loadWithPatience(int timeoutMs) throws PatienceOverException {
		if (!isLoaded()) {
			CompletionWaiter waiter = new CompletionWaiter();
			load(getCryptoContext(), waiter);
			waiter.awaitCompletion(timeoutMs);
		}
	}


	/**
	 * No link store in this class, so renameLink always throws and updateLinks does nothing unless
	 * a subclass returns one.
	 */
	public ElementStore getLinks() {
		return null;
	}

	/**
	 * Updates the rights of an existing link.
	 * 
	 * @param linkRec
	 * @param newRights
	 * @throws TransactionExecutionException if the link is not found
	 */
	public void renameLink(OwnedPayloadRecord linkRec, FileName newRights)
			throws TransactionExecutionException {

		// setRights reports whether the record was found and changed; a missing store counts as
		// not found.
		boolean origChanged = getLinks() != null
				&& getLinks().setRights(linkRec, newRights);

		if (!origChanged) {
			throw new TransactionExecutionException(
					"Link to rename could not be found");
		}
	}


	/**
	 * Removes the given links.
	 * 
	 * @param rem
	 * @param newRights
	 * @param newLinked
	 */
	public void updateLinks(OwnedPayloadRecord[] rem,
			HashMap newRights, ArrayList newLinked) {
		// A null array or a missing link store leaves the links untouched.
		if (rem != null) {
			ElementStore origLinks = getLinks();
			if (origLinks != null) {
				for (OwnedPayloadRecord r : rem) {
					origLinks.removeElement(r);
				}
			}
		}
	}
	
	/**
	 * Leaves both name fields null until getSizeHint fills them from a buffer.
	 */
	public ContainerElement() {
		super();
	}
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int cl = super.getSizeHint(buffer);		
		byte mco=buffer.get();
		for (int i = 0; i < mco; i++) {
			int sz=BufferCodec.readSerialized(buffer);
			int co=buffer.getInt();
			int pos=buffer.position();
			switch (co) {
			case 3373707:
				name=NodeName.read(buffer);
				break;
			case 1721927247:
				displayName=NodeName.read(buffer);
				break;
			default:
				skipUnknownField(buffer, sz, co, cl);
			}
			checkFieldEnd(buffer, pos, sz, co);
		}
		return cl + 1;
	}

	/**
	 * name goes into the header block and displayName into the content block. Each is written only
	 * when non-null, and the record counts tell the reader how many fields follow.
	 */
	@Override
	public int getExtraSize(ByteBuffer headerBuffer, ByteBuffer contentBuffer) {
		int count = super.getExtraSize(headerBuffer, contentBuffer);		

		byte recordQuantity1 = 0;
		byte recordQuantity2 = 0;
		int totalSize = beginHeader(headerBuffer);
		int cSize = beginContent(contentBuffer);

		
		
		if (name != null) {
			recordQuantity1++;
			int pos=beginField(headerBuffer, 3373707);
			name.toBytes(headerBuffer);
			endField(headerBuffer,pos);
		}

		if (displayName != null) {
			recordQuantity2++;
			int pos=beginField(contentBuffer, 1721927247);
			displayName.toBytes(contentBuffer);
			endField(contentBuffer,pos);
		}
		
		endHeader(headerBuffer, recordQuantity1, totalSize, count);
		endContent(contentBuffer, recordQuantity2, cSize, count);
		return count + 1;
	}


}
