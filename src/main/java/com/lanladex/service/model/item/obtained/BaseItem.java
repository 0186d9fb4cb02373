/*
 * Wraps an element of the file tree as an item. Most getters cast getElement() to Element and read
 * one property. Write scope, URL building and last-modified updates combine several of these
 * reads. Element events arrive through onEvent and are routed to onElementEvent, where stats
 * updates reset the cached version and reach the optional stats listener before the superclass.
 * Transfer progress lives in a volatile TransferGroup that setTransferState creates or refreshes,
 * and each change is announced as a TRANSFER_STATE event. ElementException and
 * NotLoggedInException from element calls are rethrown as ItemEmptyException.
 */
package com.lanladex.service.model.item.obtained;

import app.element.Element;
import app.job.AbstractJob2;
import app.transaction4.SetValueTransaction;
import app.transfer.model.JobGroup;
import app.transfer3.TransferGroup;
import cipher.UserPassword;
import meta.element.MetaElement;
import net.url.UrlBuilder;

import com.lanladex.api.ApiItem;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.domain.meta.elements.structure.fields.ApiItemMap;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.util.TransferStats;

/**
 * Base class of the items backed by an element of the file tree.
 * 
 */
public abstract class BaseItem extends ObtainedItem {
	// keep track of version
	private byte statsVersion = -1;

	/**
	 * Optional receiver of STATS_UPDATE payloads; onElementEvent skips it while it is null.
	 */
	private ContextHolder statsListener;

	/**
	 * Volatile so that setTransferState can read it once into a local and see a consistent value.
	 * It is null only for items built with the no-argument constructor.
	 */
	private volatile TransferGroup transferState;

	/**
	 * @param key
	 *            for identifying this element
	 */

	public BaseItem(ElementKey key) {
		super(key);
		this.transferState = TransferGroup.create(this);
	}

	/**
	 * Leaves transferState null; the first setTransferState call creates it.
	 */
	public BaseItem() {
	}

	public FileName getNameData() {
		FileName result = ((Element) this.getElement()).getFileName();
		assert result != null : "name of " + this.getKey() + ", "
				+ this.getParentKey() + " was null";
		return result;
	}

	/**
	 * Never throws for a missing element: ItemEmptyException becomes the placeholder "...", which
	 * relation messages rely on when names are not loaded.
	 */
	public String getSafeName() {
		try {
			return this.getNameData().getName();
		} catch (ItemEmptyException dne) {
			// DO NOT LOG - NORMAL
			return "...";
		}
	}

	public boolean isLocked() throws ItemEmptyException {
		return this.getUserItem().canWrite();
	}

	public UserPassword getLocation() {
		return this.getParentItem().getLocation();
	}

	public boolean isSynced() {
		return ((Element) this.getElement()).isSystemFlag();
	}

	/**
	 * For STATS_UPDATE the superclass receives this item's own element rather than the event's
	 * element. If that element is unavailable, the whole event is dropped, including the listener
	 * update.
	 */
	public void onElementEvent(Element element,
			EEventType type, Object data) {
		if (type == EEventType.STATS_UPDATE) {
			try {
				this.statsVersion = -1;

				if (this.statsListener != null) {
					this.statsListener.update(data);
				}

				super.onElementEvent((Element) this
						.getElement(), type, data);
			} catch (ItemEmptyException e) {
				// ignore
			}
		} else {
			super.onElementEvent(element, type, data);
		}
	}

	/**
	 * When no group exists yet, a new one is created and the given action and job are not applied
	 * to it. Either way, listeners are notified afterwards.
	 */
	public final void setTransferState(JobGroup action, AbstractJob2 job) {
		TransferGroup currentState = this.transferState;
		if (currentState == null) {
			this.transferState = TransferGroup.create(this);
		} else {
			currentState.refresh(action, job);
		}
		this.notifyListeners(EEventType.TRANSFER_STATE, null);
	}

	public final void onTransferFinished(AbstractJob2 job) {
		this.notifyListeners(EEventType.TRANSFER_STATE, null);
	}

	/**
	 * The location is only passed for read-only URLs of non-public items; otherwise null goes in
	 * its place.
	 */
	public String getUrl(boolean readonly) throws ItemEmptyException {
		return UrlBuilder.buildUriWithKey("http", this.getAccessRights(),
				readonly && !this.isPublic() ? this.getLocation() : null,
				this.isAccessible());
	}

	protected boolean isAccessible() {
		return this.isInheritable();
	}

	/**
	 * The path comes from the adapter after loadAsync has been handed it. The result therefore
	 * depends on what the adapter holds when getPath is called.
	 */
	public FilePath getAccessRights() throws ItemEmptyException {
		PathHolder adapter = new PathHolder(this);
		((Element) this.getElement())
				.loadAsync(adapter);
		return adapter.getPath();
	}

	public FilePath getLinkKey() throws ItemEmptyException,
			InterruptedException {
		try {
			// getDomainView resolves parents, which may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			this.getLoggedInContainer(0);
			return ((Element) this.getElement())
					.getDomainView();
		} catch (ElementException e) {
			throw new ItemEmptyException(e);
		}
	}

	public boolean isPublic() throws ItemEmptyException {
		try {
			// isPublic resolves parents, which may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			return ((Element) this.getElement()).isPublic();
		} catch (ElementException e) {
			throw new ItemEmptyException(e);
		}
	}

	public ElementLink getOwnerInfo() {
		return ((Element) this.getElement()).getSharing();
	}

	public boolean isInheritable() {
		return ((Element) this.getElement()).isFlag3Set();
	}

	@Override
	public ElementKey getParentKey() {
		return ((Element) this.getElement()).getSubscriber();
	}

	/**
	 * Synced or deleted elements are capped at READER whatever scope the element itself reports.
	 * can() builds on this result.
	 */
	public EWriteAccessScope getWriteScope() throws ItemEmptyException {
		try {
			// getWriteAccessScope may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			if (this.isSynced() || this.isReadOnly()) {
				return EWriteAccessScope.READER;
			}

			return ((Element) this.getElement()).getWriteAccessScope();
		} catch (ElementException e) {
			throw new ItemEmptyException(e);
		}
	}

	public boolean isAllowed() throws ItemEmptyException {
		return true;
	}

	public boolean isAllowedNow() throws ItemEmptyException {
		return this.isAllowed();
	}

	/**
	 * Resolves the parent through the item model using the subscriber key and the link key, so the
	 * result is whatever that cache maps the pair to, cast to ContainerItem.
	 */
	@Override
	public ContainerItem getParentItem() {
		ElementKey parentKey = ((Element) this.getElement()).getSubscriber();
		ElementKey rootKey = ((Element) this.getElement()).getLinkKey();
		return (ContainerItem) ItemModel.getInstance()
				.getItemInfoByKeys(parentKey, rootKey);
	}

	public long getLastModified() {
		return ((Element) this.getElement()).getModifiedTime();
	}

	public long getSize() {
		return 0L;
	}

	public ElementKey getRootKey() {
		return ((Element) this.getElement()).getLinkKey();
	}

	/**
	 * Equal timestamps skip the transaction entirely. Otherwise the call blocks in awaitCompletion
	 * until the SetValueTransaction finishes.
	 */
	public void setLastModified(long lastModified)
			throws TransactionExecutionException, ItemEmptyException,
			InterruptedException {
		try {
			// the transaction throws NotLoggedInException without declaring it when no one is logged in
			if (false)
				throw (NotLoggedInException) null;
			if (this.getLastModified() != lastModified) {
				SetValueTransaction tx = new SetValueTransaction(
						(Element) this.getElement(), lastModified);
				tx.enlist();
				tx.awaitCompletion();
			}
		} catch (NotLoggedInException e) {
			throw new ItemEmptyException(e);
		}
	}

	public TransferStats getSizeInfo() {
		return new TransferStats(this.getSize());
	}

	public boolean isContainedIn(UserPassword absolutePath) {
		return this.getParentItem().isContainedIn(absolutePath);
	}

	public final String getDisplayName() {
		return this.getDisplayName(false);
	}

	/**
	 * Debug mode shows the full name; normal mode shows only the base name.
	 */
	public String getDisplayName(boolean debug) {
		return debug ? this.getNameData().getName() : this.getNameData().getBaseName();
	}

	public boolean can(EWriteAccessType request) throws ItemEmptyException {
		return this.getWriteScope().can(request);
	}

	public boolean isReadOnly() {
		return ((Element) this.getElement()).isDeleted();
	}

	/**
	 * Returns null both when the element has no structured fields and when the key is absent.
	 */
	public ApiItem getField(String key) {
		ApiItemMap structuredFields = ((Element) this.getElement())
				.getStructuredFields();
		return structuredFields == null ? null : structuredFields.getItem(key);
	}

	/**
	 * Adapts generic meta-element events to onElementEvent with a cast, so subclass overrides of
	 * onElementEvent also receive these events.
	 */
	@Override
	public void onEvent(MetaElement element,
			EEventType type, Object data) {
		this.onElementEvent((Element) element, type, data);
	}
}
