package com.lanladex.service.model.item.obtained;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNotYetArrivedException;
import com.lanladex.domain.meta.exception.ElementReceptionFailedException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import app.transfer3.TransferNotifier;
import app.logging.ErrorReporter;
import action.ElementAction;
import meta.element.MetaElement;
import services.ServiceLocator;

public abstract class ObtainedItem implements ElementEventListener {

	/**
	 * Notifies the listeners of events on this item.
	 */
	private TransferNotifier notifier = new TransferNotifier();

	private ElementKey key;

	// DO NOT USE elem directly, use getElement()
	private MetaElement elem;
	private long nextAllowedTime;
	private ElementException exception;

	/**
	 * Registers with the element cache. nextAllowedTime starts at -1, so the first throttle() call
	 * always passes.
	 */
	public ObtainedItem(ElementKey key) {
		assert key != null;
		assert !isPlaceholder();
		this.key = key;
		this.nextAllowedTime = -1;
		ItemModel.getElementCache().storeItem(key, this);
	}

	/**
	 * For isPlaceHolder case.
	 */
	public ObtainedItem() {
		assert (this instanceof RootItem) || isPlaceholder();
	}

	public boolean isPlaceholder() {
		return false;
	}

	public void onElementChanged(MetaElement element) {
		onElementAvailable(element);
	}

	/**
	 * Only a new revision, or the first element, is processed, and it clears any stored error. A
	 * ClassCastException is reported and not rethrown.
	 */
	public void onElementAvailable(MetaElement element) {
		if (elem == null || element.getVersion2() != elem.getVersion2()) {
			try {
				exception = null;
				onEvent(element, EEventType.GENERAL, null);

			} catch (ClassCastException e) {
				ErrorReporter.reportErrorWithComment(element.getKey() + ", " + elem + ", " + getKey() + ", " + element.getSubscriber() + ", " + element.getLinkKey(),
						e);
			}
		}
	}

	/**
	 * Once an element is loaded, errors are ignored and the last good element is kept.
	 */
	public void onError(ElementException e) {
		if (elem == null) {
			onEvent(null, e.getEventType(), e);
		}
	}

	/**
	 * Maps the key's element type to the item class. An unlisted type throws.
	 */
	public static ObtainedItem create(ElementKey key) {
		switch (key.getElementType()) {

		case 2:
			return new ContainerLinkItem(key);
		case 11:
			return new UserItem(key);
		case 12:
		case 13:
			return new GroupItem(key);
		case 15:
			// a folder (ContainerElement.createChild); createChildAt reads it as FolderItem2
			return new FolderItem2(key);
		case 16:
		case 17:
			return new FavoritesItem(key);
		case 18:
			return new FileItem(key);
		case 21:
			return new KeyedItem(key);
		case 23:
			return new FolderItem2(key);
		case 25:
			return new FolderItem(key);
		case 26:
			return new AutoSyncFolder(key);
		case 27:
			return new RecycleBinItem(key);
		case 29:
			return new ReaderFolderItem(key);
		default:
			throw new ApplicationRuntimeException("Unsupported Type: " + key);
		}
	}

	public ElementKey getKey() {
		return key;
	}

	public KeyKey getKeyKey() {
		return getElement().getGroupKeyPair();
	}

	/**
	 * Returns the subscriber key of the underlying element.
	 */
	public ElementKey getParentKey() {
		return getElement().getSubscriber();
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	/**
	 * Equality and hashCode both depend only on the key.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && getKey().equals(((ObtainedItem) o).getKey());
	}

	/**
	 * get the underlying backing element. Throws an ItemEmptyException, possibly with the contained exception, if the
	 * element is not loaded.
	 */
	public MetaElement getElement() {
		// Follows the element to its current version and keeps that one, so later calls start from
		// the newest. The root item is touched on each access.
		if (isLoaded()) {
			if (ItemModel.rootItem != null) {
				ItemModel.rootItem.requireAccess(this);
			}
			MetaElement cur = elem;
			MetaElement actual = (MetaElement) cur.getCurrentView();
			if (actual != cur) {
				elem = actual;
			}
			return actual;
		}
		if (exception == null) {
			throw new ItemEmptyException("...");
		}
		throw new ItemEmptyException(exception, exception.getElementDescription());
	}

	/**
	 * ensure that this item is loaded before continuing.
	 */
	public void ensureLoaded() {
		getElement();
	}

	/**
	 * Waits up to wait milliseconds (0 = without limit) for the element and throws when it did not
	 * arrive.
	 */
	public void ensureLoaded(int wait) throws InterruptedException {
		getLoggedInContainer(wait);
	}

	public boolean isLoaded() {
		return elem != null;
	}

	public boolean isPending() {
		// Pending means not loaded and either no error or only a not-yet-arrived one. Other errors
		// end the wait in getLoggedInContainer.
		return elem == null && (exception == null || exception instanceof ElementNotYetArrivedException);
	}

	/**
	 * A readable element replaces the stored one. LOGOUT, ERROR and DELETED store data as the
	 * exception, and they drop the element unless it is a reception failure. The first event wakes
	 * waiters in getLoggedInContainer.
	 */
	public void onElementEvent(MetaElement element, EEventType eventType, Object data) {
		boolean initialLoad = (elem == null);
		if ((element != null) && element.isReadable()) {
			assert element.isReadable();
			elem = element;
		} else if (eventType == EEventType.LOGOUT || eventType == EEventType.ERROR || eventType == EEventType.DELETED) {
			exception = (ElementException) data;
			if (!(data instanceof ElementReceptionFailedException)) {
				this.elem = null;
			}
		} else {
			ErrorReporter.reportMessage("Event strangity: " + eventType + ", " + element + ", "
					+ (element == null ? null : element.getKey() + ", " + element.isReadable()));
		}
		if (initialLoad) {
			synchronized (this) {
				notifyAll();
			}
		}
		notifyListeners(eventType, data);
	}

	/**
	 * Entry point of every element event; the item classes handle their own element types and
	 * end in onElementEvent.
	 */
	public void onEvent(MetaElement element, EEventType eventType, Object data) {
		onElementEvent(element, eventType, data);
	}

	public void notifyListeners(EEventType eventType, Object data) {
		notifier.onEvent(this, eventType, data);
	}

	public TransferNotifier getNotifier() {
		return notifier;
	}

	@Override
	public String toString() {
		try {
			return getElement().toString();
		} catch (ItemEmptyException e) {
			return "Unknown, key: " + this.getKey() + ", err: " + exception;
		}
	}

	public LinkedItem getUserItem() {
		ElementKey userKey = getElement().getSubscriber();
		LinkedItem userItem = (LinkedItem) ItemModel.getInstance().getItemInfoByKeys(userKey, userKey);
		return userItem;
	}

	/**
	 * Checks whether this item has the same parent key as the root item.
	 */
	public boolean isRoot() {
		return getParentKey().equals(ItemModel.getRootItem().getParentKey());
	}

	/**
	 * Waits while this item is pending and then returns its element.
	 * 
	 * @param wait
	 *            milliseconds to wait for the pending item if it is not yet loaded wait = 0 means infinite
	 */
	public synchronized MetaElement getLoggedInContainer(int wait) throws ItemEmptyException, InterruptedException {
		// Re-checks after every wakeup, because notifyAll fires on the first event, whatever its
		// outcome. Example: wait 2000 at time 1000 waits at most until 3000. wait 0 uses
		// Long.MAX_VALUE as the deadline. getElement throws if the item is still not loaded.
		if (isPending()) {
			long curTime = MonotonicClock.elapsedMillis();
			long until = wait == 0 ? Long.MAX_VALUE : curTime + wait;
			while (isPending() && curTime < until) {
				wait(until - curTime);
				curTime = MonotonicClock.elapsedMillis();
			}
		}
		return getElement();
	}

	public abstract BaseItem getParentItem();

	/**
	 * requests an update for the given link. note: this operation is applied with rate limitation to prevent large flood of version updates.
	 */
	public void onLinkUpdate(ElementLink link) {
		if (throttle()) {
			ServiceLocator.getMetaService().notifyElement(link, this);
		}
	}

	/**
	 * calculate if the actual call should be blocked by rate-limit
	 */
	protected boolean throttle() {
		// Allows one call per 5 seconds, shared by onLinkUpdate and applyAction. Blocked calls are
		// dropped, not queued.
		long now = MonotonicClock.elapsedMillis();
		if (now >= nextAllowedTime) {
			// check rate limit (max every 5 secs)
			nextAllowedTime = now + 5000;
			return true;
		}
		return false;
	}

	/**
	 * requests the given action on the target, with rate limitation.
	 */
	public void applyAction(ElementAction action, ElementKey target) {
		if (throttle()) {
			ServiceLocator.getMetaService().getElementCache().fireEventByKeys(action, target, getKey(), this);
		}
	}

	public void refresh() {
		try {
			// getParentKey throws when nothing is loaded, and then no request is sent.
			ServiceLocator.getMetaService().getElementCache().fireEventByKeys(null, getParentKey(), getKey(), this);
		} catch (ItemEmptyException e) {
		}
	}
}
