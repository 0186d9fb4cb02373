/*
 * Recycle bin folder that is read-only to users and only supports removal. Deletion requests are
 * grouped by each item's original parent container, and one DeleteElementsTransaction is enlisted
 * per group. Before deleting, selected items whose deleted ancestors are also selected are
 * filtered out. emptyToFreeSpace picks bin files until their sizes cover a requested number of
 * bytes. It fails with QuotaExceededException, deleting nothing, when the files fall short.
 */
package com.lanladex.service.model.item.obtained;

import com.lanladex.common.tools.TaskAbortedException;
import app.element.ContainerElement;
import app.element.Element;
import app.element.Trash;
import app.logging.ErrorReporter;
import app.transactions.DeleteElementsTransaction;
import transaction3.AbstractTransaction;
import wrappers.ItemWrapper;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.util.EDeleteType;
import com.lanladex.service.model.item.util.TransferStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecycleBinItem extends FolderItem2 {
	public RecycleBinItem(ElementKey key) {
		super(key);
	}

	/**
	 * Only forwards; the Trash type documents what onElementEvent casts to.
	 */
	public void handleEvent(Trash element, EEventType event,
			Object data) {
		super.onElementEvent(element, event, data);
	}

	/**
	 * Bin is read only
	 */
	@Override
	public EWriteAccessScope getWriteScope() {
		return EWriteAccessScope.READER;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	/**
	 * Contains Items which will be deleted. It is illegal to invoke operations
	 * which will render an item inaccessible.
	 */
	@Override
	public boolean isReadOnly() {
		boolean result = super.isReadOnly();
		assert !result : this;
		return result;
	}

	/**
	 * Nothing happens for zero or negative requests. Children are listed and loaded in full before
	 * sizes are read, and folders are skipped. The file keys are deleted only after the running
	 * total shows enough space, and the call waits for the returned transaction to commit.
	 */
	public void emptyToFreeSpace(final long allocationBytes)
			throws QuotaExceededException, TransactionExecutionException,
			ItemEmptyException, InterruptedException {
		if (allocationBytes > 0) {
			ErrorReporter
					.getLogger()
					.info(
							new StringBuilder(
									"Deleting items from the bin to free up space (")
									.append(FormatUtils
											.formatBytes(allocationBytes))
									.append(")").toString());
			// List all items
			final ArrayList<ItemWrapper> orphans = this.listChildren(true,
					false);
			// load the items of the orphans
			ItemWrapper.loadAll(orphans);
			UNWANTEDFILES: {
				long remainingAllocationBytes = allocationBytes;
				// Guarantees the first size/5 entries are visited whatever the size. For example,
				// with 10 entries, depth is 2. Requesting 100 bytes from files of 60 bytes each
				// takes file one (40 remaining) and file two (-20 remaining). The third pass finds
				// depth 0 and remaining -20, so it stops with two files.
				int depth = orphans.size() / 5;
				final ArrayList<ElementKey> unwantedFiles = new ArrayList<ElementKey>();
				// for each orphan file...
				for (final ItemWrapper wrapper : orphans) {
					// ...and the loop hasn't run for too long...
					if ((depth-- <= 0) && (remainingAllocationBytes <= 0))
						break;
					// ...add up their size and selected them for deletion
					if (wrapper.getKey().isFileType()) {
						// filter out folders
						final FileItem item = (FileItem) wrapper.getItem();
						// Loads the item's container before getSize is read.
						item.getLoggedInContainer(0);
						remainingAllocationBytes -= item.getSize();
						unwantedFiles.add(item.getKey());
					}
				}
				// Running out of entries before the request is covered aborts the whole operation.
				if (remainingAllocationBytes > 0) {
					throw new QuotaExceededException();
				}
				// and delete them
				this.createDeleteTask(unwantedFiles.toArray(new ElementKey[0]),
										null,  EDeleteType.REMOVE_FROM_BIN, ClockSync.getTimeMillis())
						.awaitCommit();
			}
		}
	}

	/**
	 * Each key is looked up under the bin's parent key, and grouped by its parent's container
	 * element. Keys whose items no longer exist share a group under the null key. Only the
	 * transaction enlisted last is returned, or null when fileKeys is empty. Other failures from
	 * the lookup propagate before any transaction is created.
	 */
	@Override
	public AbstractTransaction createDeleteTask(
			final ElementKey[] fileKeys, OwnedPayloadRecord[] childKeys, final EDeleteType deleteType,
			long modifiedTime)
			throws ItemEmptyException {
		assert deleteType == EDeleteType.REMOVE_FROM_BIN;
		final HashMap<ContainerElement, ArrayList<ElementKey>> set = new HashMap<ContainerElement, ArrayList<ElementKey>>();
		for (final ElementKey key : fileKeys) {
			try {
				final ContainerItem parent = ((BaseItem) ItemModel
						.getInstance().getItemInfoByKeys(this.getParentKey(),
								key)).getParentItem();
				this.addToGroup(set, key, (ContainerElement) parent
						.getElement());
			} catch (ItemEmptyException e) {
				if (e.doesNotExist()) {
					// items that no longer exist are grouped without a parent
					this.addToGroup(set, key, null);
				} else {
					throw e;
				}

			}

		}

		// Reassigned for each group, so after the loop it holds the final group's transaction.
		DeleteElementsTransaction tx = null;
		for (final Map.Entry<ContainerElement, ArrayList<ElementKey>> entry : set
				.entrySet()) {
			try {
				// the call below throws NotLoggedInException without declaring it when no one is logged in
				if (false)
					throw (NotLoggedInException) null;
				tx = new DeleteElementsTransaction(
						(Trash) this.getElement(), (Element) entry.getKey(), entry
								.getValue().toArray(new ElementKey[0]));
				tx.enlist();
			} catch (NotLoggedInException e) {
				throw new ItemEmptyException(e);
			}

		}

		return tx;
	}

	/**
	 * Creates the list for a container on first use. The null key is accepted as well, because
	 * HashMap allows it.
	 */
	private void addToGroup(
			final HashMap<ContainerElement, ArrayList<ElementKey>> set,
			final ElementKey key, final ContainerElement element) {
		ArrayList<ElementKey> group = set.get(element);
		if (group == null) {
			group = new ArrayList<ElementKey>();
			set.put(element, group);
		}
		group.add(key);
	}

	/**
	 * Counts items rather than bytes; the byte total is read separately in getSizeInfo.
	 */
	@Override
	public long getSize() {
		return ((Trash) this.getElement()).getItemCount();
	}

	@Override
	public TransferStats getSizeInfo() {
		return new TransferStats(this.getSize(),
				((Trash) this.getElement()).getTrashSize());
	}

	/**
	 * The lock state is not defined for the bin, so any call fails with
	 * ApplicationRuntimeException.
	 */
	@Override
	public boolean isLocked() {
		throw new ApplicationRuntimeException();
	}

	@Override
	public void deleteItems(ProgressListener progressDialog,
			final EDeleteType deleteType, long modifiedTime,
			ItemWrapper... fileItems) throws PatienceOverException,
			TransactionExecutionException, ItemEmptyException,
			InterruptedException, TaskAbortedException {
		assert deleteType == EDeleteType.REMOVE_FROM_BIN;
		// Progress is reported for the full selection, before nested items are filtered out.
		progressDialog.onProgress(fileItems.length);
		super.deleteItems(progressDialog, deleteType, modifiedTime, this
				.filterOutNested(fileItems));
	}

	/**
	 * Keeps an item only when none of its deleted ancestors is also selected, so each subtree is
	 * removed once through its top-most selected item. Items that no longer exist are kept, and
	 * other lookup failures propagate.
	 */
	private ItemWrapper[] filterOutNested(ItemWrapper[] fileItems)
			throws ItemEmptyException, InterruptedException {
		ItemWrapper.loadAll(fileItems);
		final ArrayList<ItemWrapper> filterout = new ArrayList<ItemWrapper>(
				fileItems.length);
		for (int i = 0; i < fileItems.length; i++) {
			try {
				final BaseItem item = fileItems[i].getItem();
				item.getLoggedInContainer(0);
				if (!this.hasAncestorIn(fileItems, item.getParentItem())) {
					filterout.add(fileItems[i]);
				}
			} catch (ItemEmptyException e) {
				if (e.doesNotExist()) {
					filterout.add(fileItems[i]);
				} else {
					throw e;
				}
			}
		}
		return filterout.toArray(new ItemWrapper[0]);
	}

	/**
	 * Walks up only while ancestors are deleted, matching each against the selected keys. The
	 * first live ancestor ends the walk with false, because items above it are no longer part of
	 * the bin's contents.
	 */
	private boolean hasAncestorIn(final ItemWrapper[] fileItems,
			final ContainerItem item) throws ItemEmptyException,
			InterruptedException {
		item.getLoggedInContainer(0);
		if (item.isReadOnly()) {
			for (final ItemWrapper wrapper : fileItems) {
				if ((wrapper != null) && item.getKey().equals(wrapper.getKey())) {
					return true;
				}
			}
			return this.hasAncestorIn(fileItems, item.getParentItem());
		}
		return false;
	}

	/**
	 * Children are resolved under the bin's parent key rather than its own key.
	 */
	@Override
	public BaseItem getChild(final ElementKey key) {
		return (BaseItem) ItemModel.getInstance().getItemInfoByKeys(
				this.getParentKey(), key);
	}

	@Override
	public String getDisplayName(boolean debug) {
		return Messages
				.getString("MRecycleBin.Trash");
	}

	@Override
	public void onElementEvent(Element element,
			EEventType type, Object data) {
		this.handleEvent((Trash) element, type, data);
	}
}
