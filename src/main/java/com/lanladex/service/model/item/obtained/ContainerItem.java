/*
 * Models a folder-like container in the item model and turns user actions on it into transactions
 * on its backing ContainerElement or FolderElement2. These actions are upload, copy, move, drop,
 * folder creation, delete and link creation. Most actions build a transaction, enlist it and often
 * wait for it, and they rethrow login or element failures as ItemEmptyException. Child listing
 * takes the element's child keys, passes them through the access filter held in ItemModel.rootItem
 * and wraps them as KeyWrapper entries, then can append link wrappers from the element's link
 * store. Copy, delete and size collection recurse into child containers. Listing and size methods
 * call activate first, so an element that is not loaded gets a scheduled UI callback.
 */
package com.lanladex.service.model.item.obtained;

import app.element.ContainerElement;
import app.element.Element;
import app.element.FolderElement2;
import app.element.Trash;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.helper.EDropType;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.container.ListableContext;
import com.lanladex.service.model.item.util.EDeleteType;
import com.lanladex.service.model.item.util.TransferStats;

import app.element3.ElementStore;
import app.element3.LinkEntry;
import app.move.MoveElementTransaction;
import app.posting.ElementTasks;
import app.scheduling.Scheduler;
import app.transaction4.RenameTransaction2;
import app.transactions.AddFileTransaction;
import app.transactions.CopyElementsTransaction;
import app.transactions.CreateFolderTransaction;
import app.transactions.DeleteElementsTransaction;
import app.transactions.ElementBatchTransaction;
import app.logging.ErrorReporter;
import services.ServiceLocator;
import application.ClientApplication;
import resource.Resource;
import transaction3.AbstractTransaction;
import wrappers.ItemWrapper;
import wrappers.KeyWrapper;
import wrappers.LinkWrapper;
import wrappers.ObtainedLinkWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * Abstract: subclasses supply getScope. Methods cast getElement() to ContainerElement,
 * FolderElement2 or Element, so the backing element must match the type each method needs.
 */
public abstract class ContainerItem extends BaseItem implements ListableContext {

	public ContainerItem(ElementKey key){
		super(key);
	}

	public ContainerItem(){
		super();
	}

	public String getNameString() {
		return getNameData().getName();
	}

	/**
	 * Used only when the base check fails. With a logged-in session, the container counts as
	 * accessible if any listed child is inheritable. Children that throw ItemEmptyException are
	 * skipped, and no login or a NotLoggedInModelException gives false.
	 */
	@Override
	protected boolean isAccessible() {
		if(super.isAccessible()) return true;
		try{
			if(ServiceLocator.getSession().isLoggedIn()){
				for(ItemWrapper iw : getChildren(isFolder())){
					try {
						if(iw.getItem().isInheritable()) return true;
					} catch (ItemEmptyException e) {
					}
				}
				return false;
			}else{
				return false;
			}
		}catch (NotLoggedInModelException e){
			return false;
		}
	}

	/**
	 * Enlists an add-file transaction for a resource and returns without waiting, so waiting for
	 * completion is up to the caller.
	 */
	public AddFileTransaction newFileTask(Resource res, DefaultTransactionHandler uplHandler) throws FeedbackException, QuotaExceededException, TransactionExecutionException, ItemEmptyException {
		try{
			// the call below throws NotLoggedInException without declaring it when no one is logged in
			if (false)
				throw (NotLoggedInException) null;
			AddFileTransaction task = new AddFileTransaction((FolderElement2)getElement(), res, uplHandler);
			task.enlist();
			return task;
		}catch (NotLoggedInException e){
			throw new ItemEmptyException( e );
		}
	}

	/**
	 * Unlike newFileTask, this blocks in enqueueAndWait until the upload transaction ends and
	 * reports progress through the listener.
	 */
	public AddFileTransaction newFileUpload(File file, DefaultTransactionHandler uplHandler, ProgressListener listener) throws FeedbackException, QuotaExceededException, TransactionExecutionException, InterruptedException {
		AddFileTransaction task = new AddFileTransaction((FolderElement2)getElement(), file, uplHandler, listener);
		task.enqueueAndWait();
		return task;
	}

	/**
	 * Refresh is best effort: if the backing element cannot be obtained, the ItemEmptyException is
	 * swallowed and nothing happens.
	 */
	@Override
	public void refresh() {
		try {
			((ContainerElement)getElement()).refresh();
		} catch (ItemEmptyException e) {
			// ignore
		}
	}

	/**
	 * Link wrappers go to receiveLinks, which by default rejects any link. The other items are
	 * copied in one transaction, and each new folder is then filled by recursively copying the
	 * matching source folder's children (a merge). Example: 3 items, 1 of them a link, give
	 * receiveLinks 1 record and reserve room for 2 elements.
	 */
	protected void copyItems(DefaultTransactionHandler cpTask, ProgressListener listener, FileName[] filterNames, ItemWrapper... items) throws FeedbackException, QuotaExceededException, TransactionExecutionException, ItemEmptyException, InterruptedException {
		if(listener != null){
			listener.onProgress(items.length);
			listener.onDetail(Messages.format("task.copying.to.plural", items.length, getNameData()));
		}
		// Items are loaded before being split into links and other items, so a wrapper that cannot
		// load fails before any transaction starts.
		ItemWrapper.loadAll(items);

		ObtainedLinkWrapper[] links = ItemWrapper.onlyLinks(items);
		if(links.length > 0){
			receiveLinks(cpTask, listener, ObtainedLinkWrapper.toLinks(links));
		}
		if(items.length > links.length){
			ArrayList<Element> els = new ArrayList<Element>(items.length - links.length);
			ArrayList<ContainerItem> folderItems = new ArrayList<ContainerItem>();
			for(ItemWrapper iw : items){
				if(iw instanceof ObtainedLinkWrapper){
					// are not copied
				}else{
					BaseItem item = iw.getItem();
					item.getLoggedInContainer(0);
					// An item whose read-only flag differs from this container's is silently left
					// out of the copy.
					if(item.isReadOnly() == isReadOnly()){
						if(item instanceof ContainerItem){
							folderItems.add((ContainerItem)item);
						}
						els.add((Element)item.getElement());
					}
				}
			}
			try{
				// the call below throws NotLoggedInException without declaring it when no one is logged in
				if (false)
					throw (NotLoggedInException) null;
				ArrayList<ElementKey> newKeys = runCopyTask(cpTask, filterNames, els);
				assert newKeys.size() == folderItems.size(); 
				// copy all sub-elements to the respective new folders (merge)
				for(int i=0; i<newKeys.size(); i++){
					if(newKeys.get(i) != null){
						// The new folder is loaded under this container's parent key, not the
						// source folder's.
						ContainerItem newFolder = (ContainerItem)ItemModel.getInstance().loadItemInfo(getParentKey(), newKeys.get(i)); 
						ContainerItem oldFolder = folderItems.get(i);
						ArrayList<ItemWrapper> itemList = oldFolder.getChildren(oldFolder.isReadOnly());
						// The recursive call passes null filter names, so name filtering applies
						// only to the top-level copy.
						newFolder.copyItems(cpTask, listener, null, itemList.toArray(new ItemWrapper[itemList.size()]));
					}
				}
			}catch (NotLoggedInException e){
				throw new ItemEmptyException( e );
			}
		}
		// onProgressBytes receives the item count here, matching the count given to onProgress at
		// the start.
		if(listener != null){			
			listener.onProgressBytes(items.length);
		}
	}

	/**
	 * Enlists a copy transaction into this container, blocks until it completes and returns its
	 * result keys.
	 */
	private ArrayList<ElementKey> runCopyTask(DefaultTransactionHandler uplTask, FileName[] filterNames, ArrayList<Element> els) throws QuotaExceededException, TransactionExecutionException, InterruptedException {
		CopyElementsTransaction copyTask = new CopyElementsTransaction(uplTask, (ContainerElement)getElement(), filterNames, els.toArray(new Element[els.size()]));
		copyTask.enlist();
		copyTask.awaitCompletion();
		return copyTask.getResultKeys();
	}

	/**
	 * Default for containers that cannot hold links: any non-empty array raises a
	 * FeedbackException naming this container, and an empty array is accepted. Subclasses can
	 * override it.
	 */
	protected void receiveLinks(DefaultTransactionHandler handler, ProgressListener listener, OwnedPayloadRecord[] links) throws FeedbackException, ItemEmptyException {
		if(links.length > 0){
			throw new FeedbackException(Messages.format("Error.MParent.receivelinks.error", getNameString()));
		}
	}

	/**
	 * Routes a drop by type: LINK hands every wrapper to receiveLinks, COPY goes through
	 * copyItems, and any other type is treated as MOVE. Before a copy or move, each non-link
	 * container item is checked so that a folder is never dropped into itself or into its own
	 * descendant.
	 */
	public void drop(DefaultTransactionHandler handler, EDropType type, ProgressListener listener, FileName[] names, ItemWrapper[] iwl) throws FeedbackException, QuotaExceededException, ItemEmptyException, InterruptedException {
		if(iwl.length == 1 && iwl[0].getElementKey().equals(getKey())) return; // case: drag and drop on itself
		// When names are given, they line up one to one with the dropped wrappers.
		assert names == null || names.length == iwl.length;
		for(ItemWrapper iw : iwl){
			iw.getItem(); // fails early if an item is not available
		}
		if(type == EDropType.LINK){
			receiveLinks(handler, listener, ObtainedLinkWrapper.toLinks(iwl));
		}else{
			// Link wrappers are skipped here because folder-into-itself checks only make sense for
			// container items.
			for(ItemWrapper iw : iwl){
				if(!(iw instanceof ObtainedLinkWrapper)){
					BaseItem item = iw.getItem();
					item.getLoggedInContainer(0);
					if(item instanceof ContainerItem){
						ContainerItem cont = (ContainerItem)item;
						if(isInside(cont)) throw new FeedbackException(Messages.format("Error.FileMovement.error.child", cont.getNameData(), getNameData()));
						if(getKey().equals(cont.getKey())) throw new FeedbackException(Messages.format("Error.FileMovement.error.self", cont.getNameData()));
					}
				}
			}
			if(type == EDropType.COPY){
				try {
					copyItems(handler, listener, names, iwl);
				} catch (TransactionExecutionException e) {
					throw new FeedbackException(e);
				}
			}else{
				try {
					// moveItems throws TransactionSilentAbortException when the source is this
					// container, so a move within the same container ends quietly instead of
					// becoming a FeedbackException.
					assert type == EDropType.MOVE;
					moveItems(handler, listener, names, iwl);
				} catch (TransactionSilentAbortException e) {
					// ignore
				} catch (TransactionExecutionException e) {
					throw new FeedbackException(e);
				}
			}
		}
	}

	/**
	 * The first wrapper's container is the source, and all wrappers must share it (checked only by
	 * assert). Link records are cloned and elements loaded into separate arrays, then one move
	 * transaction from the source to this folder is enlisted and awaited.
	 */
	protected void moveItems(DefaultTransactionHandler task, ProgressListener listener, FileName[] filterNames, ItemWrapper... itemWrappers) throws TransactionExecutionException, ItemEmptyException, InterruptedException {
		ContainerItem src = null;
		for(ItemWrapper iw : itemWrappers){
			if(src == null){
				src = iw.getContainer();
			}else{
				assert src == iw.getContainer() : src +","+ iw.getContainer();
			}
		}
		if(src == this){
			throw new TransactionSilentAbortException();
		}

		// Array sizes come from countLinks; for example, 5 wrappers with 2 links give links[2] and
		// els[3], filled through the two running indices i1 and i2.
		OwnedPayloadRecord[] links = new OwnedPayloadRecord[ItemWrapper.countLinks(itemWrappers)];
		Element[] els = new Element[itemWrappers.length - links.length];
		int i1 = 0, i2 = 0;
		for(ItemWrapper iw : itemWrappers){
			if(iw instanceof ObtainedLinkWrapper){
				links[i1++] = ((ObtainedLinkWrapper)iw).getLink().clone();
			}else{
				BaseItem item = iw.getItem();
				item.getLoggedInContainer(0);
				els[i2++] = (Element)item.getElement(); // load data
			}
		}
		try {
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			MoveElementTransaction moveTask = new MoveElementTransaction((FolderElement2)src.getElement(), (FolderElement2)getElement(), els, links, filterNames, task);
			moveTask.enlist();
			moveTask.awaitCompletion();
		} catch (ElementException e) {
			throw new ItemEmptyException( e );
		}
	}

	/**
	 * Returns false as soon as the checked folder's parent key differs from this item's. Otherwise
	 * it returns true when this item's root key equals the checked folder's key, or else repeats
	 * the test from the parent item upward.
	 */
	public boolean isInside(BaseItem folderToCheck) throws ItemEmptyException, InterruptedException {
		if(folderToCheck.getParentKey().equals(getParentKey())){
			if(getRootKey().equals(folderToCheck.getKey())){
				return true;
			}
			ContainerItem parentItem = getParentItem();
			parentItem.getLoggedInContainer(0);
			return parentItem.isInside(folderToCheck);
		}else{
			return false;
		}
	}

	@Override
	public NodeName getNameData() {
		return ((ContainerElement)getElement()).getName();
	}

	/**
	 * Same as createChildAt with a timestamp of 0.
	 */
	public FolderItem2 createChild(String fname) throws InvalidFileNameException, TransactionExecutionException, ItemEmptyException, InterruptedException {
		return createChildAt(fname, 0);
	}

	/**
	 * Creates the folder through the element, waits for that transaction, then loads the new
	 * folder's item info under this item's parent key. An ElementException becomes
	 * ItemEmptyException.
	 */
	public FolderItem2 createChildAt(String fname, long timestamp) throws InvalidFileNameException, TransactionExecutionException, ItemEmptyException, InterruptedException {
		try {
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			CreateFolderTransaction task = ((FolderElement2)getElement()).createFile(new NodeName(fname), timestamp);
			task.awaitCompletion();
			return (FolderItem2)ItemModel.getInstance().loadItemInfo(getParentKey(), task.getFolderKey());
		} catch (ElementException e) {
			throw new ItemEmptyException( e );
		}
	}

	/**
	 * Only an unloaded element needs work: a CallbackRunner is scheduled on the UI helper with no
	 * delay and given the child count. A loaded element is left alone.
	 */
	public void activate(){
		if(!((ContainerElement)getElement()).isLoaded()){
			ContainerElement parent = (ContainerElement)getElement();
			// The count is taken before scheduling, so the runner sees the count as it was at
			// activation.
			final int childL = parent.countChildren(true);
			Scheduler.scheduleUiHelper(0, new CallbackRunner(this, parent, childL));
		}
	}

	/**
	 * Waits up to the given patience for the container to be logged in and then loaded;
	 * PatienceOverException means the limit ran out.
	 */
	protected void awaitReady(int patience) throws PatienceOverException, ItemEmptyException, InterruptedException {
		((ContainerElement)getLoggedInContainer(patience)).loadWithPatience(patience);
	}

	/**
	 * activate only schedules loading, so the children are collected at once from whatever the
	 * element holds now.
	 */
	public final ArrayList<ItemWrapper> listChildren(boolean folder, boolean withRelations){
		activate();
		return collectChildren(folder, withRelations);
	}

	/**
	 * Waits up to 3000 for readiness, lists children without links and loads each one. A timeout
	 * is rethrown as ItemEmptyException carrying only the message.
	 */
	public final ArrayList<BaseItem> getChildItems(boolean writable) throws ItemEmptyException, InterruptedException {
		try {
			awaitReady(3000);
			ArrayList<ItemWrapper> ar = listChildren(writable, false);
			ItemWrapper.loadAll(ar);
			ArrayList<BaseItem> ret = new ArrayList<BaseItem>(ar.size());
			for(ItemWrapper iw : ar) {
				BaseItem item = iw.getItem();
				item.getLoggedInContainer(0);
				ret.add(item);
			}
			return ret;
		} catch (PatienceOverException e) {
			throw new ItemEmptyException(e.getMessage());
		}
	}

	protected final ArrayList<ItemWrapper> collectChildren(boolean folder, boolean withRelations){
		ArrayList<ElementKey> ar = ((ContainerElement)getElement()).getChildren(folder);
		ar = applyFilter(ar);
		ArrayList<ItemWrapper> ret = wrapEntries(ar);
		return withRelations ? addLinks(ret) : ret;
	}

	/**
	 * ItemModel.rootItem acts as access control; while it is null, every key passes unfiltered.
	 */
	private ArrayList<ElementKey> applyFilter(ArrayList<ElementKey> ar){
		AccessControl accCtrl = ItemModel.rootItem;
		if(accCtrl != null){
			return accCtrl.filterAccessible(this, ar);
		}else{
			return ar;
		}
	}
	
	public ArrayList<ItemWrapper> getChildren(boolean folder){
		return listChildren(folder, true);
	}

	protected ArrayList<ItemWrapper> wrapEntries(ArrayList<ElementKey> ar) {
		ArrayList<ItemWrapper> ret = new ArrayList<ItemWrapper>(ar.size());
		for(ElementKey ef : ar){
			ret.add(new KeyWrapper(this, ef));
		}
		return ret;
	}

	/**
	 * Appends to the given list and returns that same list. Both the store's payload records and
	 * the elements of its link entries become ObtainedLinkWrapper entries, and a null store leaves
	 * the list unchanged.
	 */
	public ArrayList<ItemWrapper> addLinks(ArrayList<ItemWrapper> ar){
		ElementStore store = ((ContainerElement)getElement()).getLinks();
		if(store != null){
			for(OwnedPayloadRecord pr : store.getElements()){
				ar.add(new ObtainedLinkWrapper(this, pr));
			}
			for(LinkEntry le : store.getLinks()){
				ar.add(new ObtainedLinkWrapper(this, le.getElement()));
			}
		}
		return ar;
	}


	public int getChildCount() {
		return ((ContainerElement)getElement()).countChildren(isFolder());
	}

	public boolean isLimitReached(){
		return ((ContainerElement)getElement()).hasChildren(isFolder());
	}

	/**
	 * Totals file count and byte size over the whole subtree through collectStats, starting from a
	 * fresh TransferStats.
	 */
	@Override
	public TransferStats getSizeInfo() {
		activate();
		TransferStats stats = new TransferStats();
		collectStats(stats);
		return stats;
	}

	/**
	 * Stops descending once stats is past its deadline. Children of element type 19 are skipped,
	 * containers recurse (type 18 is also reported as an error), and FileItem children add one to
	 * the count and their size. A child that fails to load marks stats as timed out, and the walk
	 * goes on with the next child.
	 */
	private void collectStats(TransferStats stats){
		if(!stats.isWithinDeadline()) return;
		for(ItemWrapper ef : listChildren(isFolder(), true)){
			try {
				if(ef.getElementKey().getElementType() != 19){
					// findElement may throw ElementException without declaring it
					if (false)
						throw (ElementException) null;
					ServiceLocator.getElementCache().findElement(ef.getKeyKey());
					BaseItem child = ef.getItem();
					if(child instanceof ContainerItem){
						if(ef.getElementKey().getElementType() == 18){
							ErrorReporter.reportError(new Exception("Strange key: "+child+", "+child.getKey()+", "+ ef.getElementKey()));
						}
						((ContainerItem)child).collectStats(stats);
					}else{
						if(child instanceof FileItem){
							stats.addCount(1);
							stats.addSize(((FileItem)child).getSize());
						}
					}
				}
			} catch (ItemEmptyException e) {
				stats.setTimedOut(true);
			} catch (ElementException e) {
				stats.setTimedOut(true);
			}
		}
	}

	/**
	 * Folder-ness equals the read-only flag, so every call passing isFolder() passes that flag.
	 */
	public boolean isFolder(){
		return isReadOnly();
	}

	/**
	 * A container's size is its child count, not a byte total.
	 */
	@Override
	public long getSize() {
		activate();
		return ((ContainerElement)getElement()).countChildren(isFolder());
	}

	/**
	 * Deletes with no listener, so the delete transaction is created but not awaited. A locked
	 * container moves items to the bin, others delete directly, stamped with the synchronized
	 * clock time. Checked failures become ApplicationRuntimeException, and on interruption the
	 * thread's interrupt flag is set again first.
	 */
	public void delete(ItemWrapper... itemsToDelete) throws ItemEmptyException {
		try {
			deleteItems(null, isLocked() ? EDeleteType.MOVE_TO_BIN : EDeleteType.DIRECT, ClockSync.getTimeMillis(), itemsToDelete);
		} catch (TaskAbortedException e) {
			throw new ApplicationRuntimeException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ApplicationRuntimeException(e);
		} catch (TransactionExecutionException e) {
			throw new ApplicationRuntimeException(e);
		} catch (PatienceOverException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	/**
	 * MOVE_TO_BIN on a read-only container returns at once. Otherwise wrappers are split into link
	 * records and element keys, the contents of every non-file child container are deleted first,
	 * and then one delete covers this level. Example: a folder holding 2 files is emptied by its
	 * own deleteItems call before its key is removed here.
	 */
	public void deleteItems(ProgressListener listener, EDeleteType type, long timestamp, ItemWrapper... wrappers) throws PatienceOverException, TransactionExecutionException, ItemEmptyException, InterruptedException, TaskAbortedException {
		if(type == EDeleteType.MOVE_TO_BIN && isReadOnly()) return;
		
		ArrayList<ElementKey> keysToRemove = new ArrayList<ElementKey>();
		ArrayList<OwnedPayloadRecord> linksToRemove = new ArrayList<OwnedPayloadRecord>();
		ArrayList<ContainerItem> folders = new ArrayList<ContainerItem>();
		for(ItemWrapper iw : wrappers){
			if(iw instanceof LinkWrapper){
				linksToRemove.add(((ObtainedLinkWrapper)iw).getLink());
			}else{
				keysToRemove.add(((KeyWrapper)iw).getKey());
				if(!iw.getKey().isFileType()){
					folders.add((ContainerItem)iw.getItem());
				}
			}
		}
		for(ContainerItem cont : folders){ // recursive delete
			try{
				// Each child container gets up to 10000 to become ready, and its children are
				// listed without links.
				cont.awaitReady(10000);
				cont.deleteItems(listener, type, timestamp, cont.listChildren(true, false).toArray(new ItemWrapper[0]));
			}catch(ItemEmptyException e){
				// A child that no longer exists is tolerated; any other ItemEmptyException is
				// rethrown.
				if(e.doesNotExist()){
					// already deleted
				}else{
					throw e;
				}
			}
		}
		if(listener != null){			
			listener.onProgressBytes(wrappers.length);
			listener.onDetail(Messages.format("MParent.DeletingItems", wrappers.length, getDisplayName()));
		}
		AbstractTransaction deltask = createDeleteTask(keysToRemove.toArray(new ElementKey[0]), linksToRemove.toArray(new OwnedPayloadRecord[0]), type, timestamp);
		// Without a listener the task is only created and not awaited. The queue is woken first
		// so the awaited task gets run.
		if(listener != null && deltask != null){
			try{
				ServiceLocator.getInstance().getTransactionQueue().wake();
				deltask.awaitCompletion();
			}catch(TransactionSilentAbortException e){
				// ok
			}
		}
	}

	/**
	 * Returns null when there is nothing to remove or for MOVE_TO_BIN on a read-only container.
	 * DIRECT builds a blob task over keys and links. MOVE_TO_BIN enlists a batch transaction
	 * carrying the timestamp. REMOVE_FROM_BIN deletes the keys from the user's trash element. Any
	 * other type throws ApplicationRuntimeException.
	 */
	public AbstractTransaction createDeleteTask(ElementKey[] keys, OwnedPayloadRecord[] links, EDeleteType type, long timestamp) throws ItemEmptyException {
		try{
			// the call below throws NotLoggedInException without declaring it when no one is logged in
			if (false)
				throw (NotLoggedInException) null;
			if(links.length == 0 && keys.length == 0){
				return null;
			}
			switch(type){
			case DIRECT:
				return ElementTasks.newBlobTask((Element)getElement(), keys, links);
			case MOVE_TO_BIN:{
				assert isLocked();
				assert links == null || links.length == 0;
				if(isReadOnly()){
					return null;
				}else{
					ElementBatchTransaction task = new ElementBatchTransaction(getParentKey(), getKey(), true, timestamp, keys);
					task.enlist();
					return task;
				}
			}
			case REMOVE_FROM_BIN:{
				assert links == null || links.length == 0;
				DeleteElementsTransaction task = new DeleteElementsTransaction((Trash)getUserItem().getAssociatedItem().getElement(), (Element)getElement(), keys);
				task.enlist();
				return task;
			}
			default:
				throw new ApplicationRuntimeException();
			}
		}catch (NotLoggedInException e){
			throw new ItemEmptyException( e );
		}
	}

	/**
	 * Builds a link task that places the given item's element into this container under the given
	 * path; a login failure becomes ItemEmptyException.
	 */
	public RenameTransaction2 createLinkTask(BaseItem it, FileName path) throws ItemEmptyException{
		try {
			// the call below throws NotLoggedInException without declaring it when no one is logged in
			if (false)
				throw (NotLoggedInException) null;
			return ElementTasks.newLinkTask((ContainerElement)getElement(), (Element)it.getElement(), path);
		} catch (NotLoggedInException e) {
			throw new ItemEmptyException(e);
		}
	}

	public abstract EScope getScope();

	/**
	 * Resolves the item for a key as seen from this container's element through ItemModel.
	 */
	public BaseItem getChild(ElementKey vElLink) {
		return (BaseItem)ItemModel.getInstance().getItemInfoForElement((Element)getElement(), vElLink);
	}

}
