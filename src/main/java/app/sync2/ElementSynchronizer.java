/*
 * Tracks whether one UserElement's share registrations, child nodes and key element have all
 * arrived, and tells queued SyncCallbacks when they have. awaitSync starts the requests. Each
 * fetch in flight sits in waitingKeys and each share-manager call in pendingKeys. Replies come
 * back through onElementUpdate, onError and onComplete, and each one removes its key and calls
 * checkCompletion, which sets the three flags once both collections are empty. updateElement
 * either restarts the whole sync for a newer element or only re-registers its shares. The state is
 * guarded by this instance's monitor.
 */
package app.sync2;

import app.access.ElementBase;
import app.access.PasswordCategory;
import app.element.GroupElement;
import app.element.UserElement;
import app.element4.ElementEntry;
import app.logging.ErrorReporter;
import app.scheduling.Scheduler;
import app.sharing.ShareListener;
import app.sharing.ShareManager;
import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyEntry;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.domain.meta.elements.structure.fields.ElementKeyIndex;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.database.stamp.StampListener;
import fetch.ElementResolver;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ElementSynchronizer implements ShareListener, StampListener {
	static final Object LOCK = new Object();
	/**
	 * Delay before onFailure retries registerForUpdates: 1000 * 120 = 120000 ms.
	 */
	private static int TIMEOUT_MS = 1000 * 120;

	UserElement element;
	/**
	 * Cleared under its own monitor whenever a newer element version is accepted; it is not
	 * created in this class, so it may be null.
	 */
	HashSet seenKeys;
	private ArrayList pendingChildren;
	private boolean keysFetched = false;

	private boolean subscribed = false;
	private boolean nodesFetched = false;

	private boolean syncing = false;
	private boolean disposed = false;

	/**
	 * Keys of fetches that have been fired but not yet answered through onElementUpdate or
	 * onError.
	 */
	private HashSet waitingKeys;
	/**
	 * Keys of share-manager calls awaiting onComplete. It is a list, so a key added twice must be
	 * completed twice.
	 */
	private ArrayList pendingKeys;
	/**
	 * Mirrors the size of pendingKeys; it is read only by assertions.
	 */
	private int pendingCount;

	/**
	 * Callbacks for the running sync, or null when there are none; notifyCallbacks calls each one
	 * once.
	 */
	private SyncCallback[] callbacks;

	/**
	 * children are entries queued before this synchronizer existed and may be null; the first
	 * initSubscriptions fetches them.
	 */
	public ElementSynchronizer(final UserElement newElement,
			final ArrayList children) {
		element = newElement;
		pendingChildren = children;
		waitingKeys = new HashSet();
		pendingKeys = new ArrayList();
		pendingCount = 0;
	}

	private boolean isComplete() {
		return subscribed && nodesFetched && keysFetched;
	}

	/**
	 * With equal versions, only completeness is reported, without locking. A newer version is
	 * applied first, which may reset the flags and restart the sync. An older version changes
	 * nothing.
	 */
	public boolean isUpToDate(final UserElement newElement) {
		boolean complete;
		if (element.getVersion2() == newElement.getVersion2()) {
			return isComplete();
		} else {
			synchronized (this) {
				if (newElement.getVersion2() > element.getVersion2()) {
					updateElement(newElement);
				}
				complete = isComplete();
			}
		}
		return complete;
	}

	public synchronized void awaitSync(final UserElement newElement,
			final SyncCallback callback) {
		if (isUpToDate(newElement)) {
			// Already complete: the callback hears finished=false at once, meaning no sync was
			// needed.
			if (callback != null) {
				callback.onFinished(element, false);
			}
			return;
		}
		if (callback != null) {
			if (callbacks == null) {
				callbacks = new SyncCallback[] { callback };
			} else {
				callbacks = ArrayUtil.append(callbacks,
						callback, new SyncCallback[callbacks.length + 1]);
			}

		}
		// Only one sync runs at a time; a later caller just adds its callback to the queue.
		if (!syncing) {
			assert !isComplete();
			syncing = true;
			// placeholder keeps completion from firing while the requests are started
			waitingKeys.add(ElementKey.NULL);
			attemptKeyRefresh(element);
			registerForUpdates();
			subscribeToElement();
			// If every request was answered synchronously, or none was needed, the check right
			// after the placeholder is removed completes the sync here.
			waitingKeys.remove(ElementKey.NULL);
			checkCompletion();
		}
	}

	/**
	 * Unlocks the element with the current user's group when that group is the element's own
	 * subscriber and the element is not readable yet. A missing login or an undecryptable element
	 * is ignored.
	 */
	private void attemptKeyRefresh(final UserElement newElement) {
		try {
			// lets the NotLoggedInException catch below compile; it is thrown without being declared
			if (false) {
			    throw (NotLoggedInException) null;
			}
			GroupElement ge = newElement.getCurrentUser();
			if (newElement.getSubscriber().equals(ge.getSubscriber())
					&& !newElement.isReadableNow()) {
				newElement.unlockWithElement(ge);
			}
		} catch (NotLoggedInException e) {
		} catch (ElementUndecryptableException e) {
		}
	}

	public synchronized void notifyCallbacks() {
		notifyAll();
		if (callbacks != null) {
			// The array is detached before the calls, so a callback that registers again starts a
			// new list.
			final SyncCallback[] snapshot = callbacks;
			callbacks = null;
			for (int i = 0; i < snapshot.length; i++) {
				snapshot[i].onFinished(element, true);
			}
		}
	}

	public synchronized void subscribeToElement() {
		ShareManager sm = ServiceLocator.getShareManager();
		if (!subscribed) {
			// WORLD stands for the pending share registration
			pendingKeys.add(ElementKey.WORLD);
			pendingCount++;
			// Only onComplete removes pendingKeys entries, so completion waits for the share
			// manager to report back.
			sm.addShares(element.getKey(), element.copyUserKeys(), this);
		}

		fetchPendingData();
	}

	/**
	 * Starts the key-element fetch and the node fetches whose flags are still false. With no one
	 * logged in, nothing starts and those flags stay false.
	 */
	private void fetchPendingData() {
		try {
			// lets the NotLoggedInException catch below compile; it is thrown without being declared
			if (false) {
			    throw (NotLoggedInException) null;
			}
			GroupElement ge = element.getCurrentUser();
			if (!keysFetched) {
				fetchKeyElement(ge);
			}
			if (!nodesFetched) {
				initSubscriptions(ge);
			}
		} catch (NotLoggedInException e) {
		}
	}

	private void fetchKeyElement(final GroupElement currentUser) {
		ElementKey keyKey = currentUser.getAccessList().getKeyOfType((byte) 10);
		// Without the type-10 key or an access list, there is nothing to wait for, so the key part
		// counts as fetched.
		if (keyKey != null && element.getAccessList2() != null) {
			waitingKeys.add(keyKey);
			currentUser.getCryptoContext().fireEventByKeys(currentUser,
					currentUser.getSubscriber(), keyKey,
					new VersionedEventListener(this));
		} else {
			keysFetched = true;
		}
	}

	/**
	 * Requests stamps only when the current user is the element itself or is involved with it;
	 * RefreshTask calls this to retry.
	 */
	void registerForUpdates() {
		try {
			// lets the NotLoggedInException catch below compile; it is thrown without being declared
			if (false) {
			    throw (NotLoggedInException) null;
			}
			GroupElement group = element.getCurrentUser();
			if (group.getSubscriber().equals(element.getKey())
					|| group.isInvolvedWith(element.getKey())) {
				ServiceLocator.getServices().getStampStore()
						.requestStamp(element.getKey(), this);
			}
		} catch (NotLoggedInException e) {
		}
	}

	/**
	 * Handles a fetched or changed element. A base from another subscriber has its entries fetched
	 * as nodes; then the update goes to the share manager and is recorded in pendingKeys.
	 */
	public synchronized void onElementUpdate(final MetaElement update) {
		try {
			// lets the NotLoggedInException catch below compile; it is thrown without being declared
			if (false) {
			    throw (NotLoggedInException) null;
			}
			final GroupElement currentUser = update.getCurrentUser();
			ShareManager sm = ServiceLocator.getShareManager();
			final boolean isBase = update instanceof ElementBase;
			if (!update.getSubscriber().equals(currentUser.getSubscriber())
					&& isBase) {
				// fetchNodes adds its keys before this update's key is removed below, so
				// completion cannot fire in between.
				fetchNodes(currentUser, ((ElementBase) update).getEntries());
			}

			pendingKeys.add(update.getKey());
			pendingCount++;
			if (isBase) {
				sm.addShareInfo((ElementBase) update, this);
			} else {
				ElementKeyIndex index = element.getAccessList2();
				sm.updateElementShares(element.getKey(),
						(PasswordCategory) update, index, this);
			}
		} catch (NotLoggedInException e) {
		}
		// The key leaves waitingKeys even without a login, so a failed login cannot stall
		// completion.
		waitingKeys.remove(update.getKey());
		checkCompletion();
	}

	/**
	 * A failed fetch still counts as answered and leaves waitingKeys. A missing type-6 element
	 * that the session is involved with is reported first.
	 */
	public synchronized void onError(final ElementException e) {
		assert e.getKey() != null;
		if (e.doesNotExist() && e.getKey().getElementType() == 6) {
			try {
				// lets the NotLoggedInException catch below compile; it is thrown without being declared
				if (false) {
				    throw (NotLoggedInException) null;
				}
				if (ServiceLocator.getServices().getSessionContext()
						.isInvolvedWith(e.getKey())) {
					ErrorReporter.sendReport("Friendship lost",
							"Lost " + e.getKey() + ", " + e + "\n"
									+ element, true);
				}
			} catch (NotLoggedInException e1) {
			}
		}

		waitingKeys.remove(e.getKey());
		checkCompletion();
	}

	public synchronized void onComplete(ElementKey key) {
		assert !pendingKeys.isEmpty();
		assert pendingCount > 0;
		// Removes only the first matching entry. An unknown key leaves the list unchanged, while
		// pendingCount still drops.
		pendingKeys.remove(key);
		pendingCount--;
		checkCompletion();
	}

	/**
	 * Returns early if the sync is already complete or anything is outstanding. Otherwise it sets
	 * all three flags together, ends syncing and notifies the callbacks.
	 */
	private synchronized void checkCompletion() {
		if (isComplete() || !waitingKeys.isEmpty() || !pendingKeys.isEmpty()) {
			return;
		}
		nodesFetched = true;
		subscribed = true;
		keysFetched = true;
		syncing = false;
		notifyCallbacks();
	}

	public synchronized void updateElement(final UserElement newElement) {
		if (newElement.getVersion2() <= element.getVersion2()) {
			return;
		}
		
		if (seenKeys != null) {
			synchronized (seenKeys) {
				seenKeys.clear();
			}
		}

		// A higher version3 restarts a syncing or complete synchronizer from scratch: the flags
		// are cleared, the manager's shares are reset, and awaitSync runs with no callback. An
		// idle synchronizer keeps its old element.
		if (newElement.getVersion3() > element.getVersion3()) {
			if (isComplete() || syncing) {
				element = newElement;
				syncing = false;
				subscribed = false;
				nodesFetched = false;
				keysFetched = false;
				ServiceLocator.getShareManager().resetElement(
						newElement.getKey());
				awaitSync(newElement, null);
			}
		} else if (syncing || isComplete()) {
			// Same version3 but a newer version2, so only the shares change. For example, with old
			// keys {A,B} and new keys {B,C}, removeShares gets {A} and addShares gets {B,C}. WORLD
			// keeps completion open until that call reports.
			final ArrayList oldUserKeys = element.copyUserKeys();
			element = newElement;

			pendingKeys.add(ElementKey.WORLD);
			pendingCount++;
			attemptKeyRefresh(newElement);

			oldUserKeys.removeAll(newElement.copyUserKeys());
			ServiceLocator.getShareManager().removeShares(
					newElement.getKey(), oldUserKeys);
			ServiceLocator.getShareManager().addShares(
					newElement.getKey(), newElement.copyUserKeys(), this);
		}
	}

	/**
	 * Only sets the flag that isDisposed reports; it cancels no request itself.
	 */
	public synchronized void dispose() {
		disposed = true;
	}

	/**
	 * During a sync, a changed base joins the work in flight. After completion, it clears
	 * nodesFetched so the element counts as incomplete until the update is handled. An idle
	 * synchronizer ignores it. The key is added so that onElementUpdate's removal balances it.
	 */
	public synchronized void onBaseChanged(final ElementBase base) {
		if (syncing) {
			assert !isComplete();
			waitingKeys.add(base.getKey());
			onElementUpdate(base);
		} else if (isComplete()) {
			nodesFetched = false;
			waitingKeys.add(base.getKey());
			onElementUpdate(base);
		}
	}

	public synchronized void onFieldUpdate(final PasswordCategory update) {
		// Ignored unless the update grants clearances for keys in this element's access list;
		// otherwise it is handled like onBaseChanged, but keysFetched is cleared instead.
		if (element.getAccessList2() == null
				|| update.clearancesFor(element.getAccessList2().getKeys())
						.isEmpty()) {
			return;
		}
		if (syncing) {
			assert !isComplete();
			waitingKeys.add(update.getKey());
			onElementUpdate(update);
		} else if (isComplete()) {
			keysFetched = false;
			waitingKeys.add(update.getKey());
			onElementUpdate(update);
		}
	}

	private synchronized void initSubscriptions(
			final GroupElement currentUser) {
		// Every child key goes into waitingKeys before any fetch fires, so a synchronous answer
		// cannot empty the set and end the sync early.
		if (pendingChildren != null) {
			for (final Iterator i = pendingChildren.iterator(); i.hasNext();) {
				final ElementEntry current = (ElementEntry) i.next();
				waitingKeys.add(current.getElementKey());
			}
		}
		final ElementKey baseKey = element.getKey();
		final KeyEntry[] entries = currentUser.getAccessKeys(baseKey);
		fetchNodes(currentUser, entries);
		if (pendingChildren != null) {
			final ElementResolver resolver = currentUser.getCryptoContext();
			for (final Iterator j = pendingChildren.iterator(); j.hasNext();) {
				final ElementEntry next = (ElementEntry) j.next();
				resolver.fireEvent(next, new KeyKey(baseKey, next
						.getElementKey()), new VersionedEventListener(this));
			}
			// Children are fetched once and then dropped.
			pendingChildren = null;
		}
	}

	/**
	 * Fetches each entry with a KeyedNodeListener that unlocks it using the entry's value. Keys
	 * are added first, for the same reason as in initSubscriptions. A null array does nothing.
	 */
	private void fetchNodes(final GroupElement currentUser,
			final KeyEntry[] entries) {
		if (entries != null) {
			for (KeyEntry current : entries) {
				waitingKeys.add(current.getKey());
			}

			final ElementResolver resolver = currentUser.getCryptoContext();
			for (final KeyEntry next : entries) {
				resolver.fireEvent(new KeyedNodeListener(this, next),
						new KeyKey(element.getKey(), next.getKey()),
						new VersionedEventListener(this));
			}
		}
	}

	public void addPendingKey(final ElementEntry newKey) {
		synchronized (this) {
			// During a sync, the new child is fetched at once. Otherwise it is queued,
			// nodesFetched is cleared and a sync without a callback starts, which fetches it
			// through initSubscriptions.
			if (syncing) {
				GroupElement ge = element.getCurrentUser();
				waitingKeys.add(newKey.getElementKey());
				ge.getCryptoContext().fireEvent(newKey,
						new KeyKey(element.getKey(), newKey.getElementKey()),
						new VersionedEventListener(this));
			} else {
				if (pendingChildren == null) {
					pendingChildren = new ArrayList();
				}
				pendingChildren.add(newKey);
				nodesFetched = false;
				awaitSync(element, null);
			}
		}
	}

	public void onFailure() {
		// Not synchronized: it only schedules a RefreshTask and touches no state.
		Scheduler.schedulePatient(TIMEOUT_MS, new RefreshTask(this));
	}

	public void onStamp(int stamp) {
	}

	public boolean isDisposed() {
		return disposed;
	}
}
