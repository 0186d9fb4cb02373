/*
 * Records which keys share each element and which share entries exist, and posts SHARING_STATUS
 * events when an element's sharing state changes. startSharing fills sharedKeys and starts one
 * ClearanceStep per access entry, addKeyShare fills entriesByKey, and stopSharing removes a sharer
 * and prunes the entries of each ancestor folder. Both maps are guarded by the instance lock. The
 * methods that post events gather the affected KeyKeys under the lock and post them only after
 * releasing it, so event handlers never run while the maps are locked.
 */
package app.sharing;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.ValueCallback;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;

import app.access.AccessEntry;
import app.clearance.ClearanceStep;
import app.element.FolderElement2;
import services.ServiceLocator;
import cipher.SymmetricKey;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps track of which keys share which elements and dispatches sharing status events when that changes.
 */
public class ElementSharingManager extends ShareOperation {
	/**
	 * Maps an element key to an ArrayList of ShareKey entries. stopSharing drops the key once its
	 * list empties.
	 */
	private Map entriesByKey = new THashMap();
	/**
	 * Maps an element key to an ArrayList of KeyKey sharers without duplicates. The key is dropped
	 * when its last sharer is removed.
	 */
	private Map sharedKeys = new THashMap();

	/**
	 * Returns null when nothing is recorded for the folder. Otherwise it groups the folder's
	 * entries by element and flattens the groups, and WORLD replaces every other sharer of the
	 * same element. For sharers k1, WORLD, k2 on one element, the group goes from [k1] to [WORLD],
	 * and k2 is skipped, giving [WORLD].
	 */
	public synchronized Collection collectSharers(final ElementKey folder) {
		final ArrayList entries = (ArrayList) entriesByKey.get(folder);
		if (entries == null) {
			return null;
		}
		final Map byElement = new THashMap();
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			final ShareKey entry = (ShareKey) iter.next();
			ArrayList sharers = (ArrayList) byElement.get(entry.element);
			if (sharers == null) {
				sharers = new ArrayList();
				byElement.put(entry.element, sharers);
				sharers.add(entry.sharer);
			}
			else {
				if (entry.sharer.equals(KeyKey.WORLD)) {
					sharers.clear();
					sharers.add(KeyKey.WORLD);
				}
				else {
					// a WORLD entry already covers every other sharer
					if (sharers.size() == 1 && ((KeyKey) sharers.get(0)).equals(KeyKey.WORLD)) {
						continue;
					}
					sharers.add(entry.sharer);
				}
			}
		}
		final ArrayList result = new ArrayList();
		iter = byElement.values().iterator();
		while (iter.hasNext()) {
			final ArrayList sharers2 = (ArrayList) iter.next();
			result.addAll(sharers2);
		}
		return result;
	}

	/**
	 * Calls cb once per sharer of the folder, in the order they were added, while holding the
	 * instance lock. An unknown folder makes no calls.
	 */
	public synchronized void forEachSharedKey(final ElementKey folder, final ValueCallback cb) {
		final ArrayList keys = (ArrayList) sharedKeys.get(folder);
		if (keys != null) {
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				final KeyKey keyKey = (KeyKey) iter.next();
				cb.accept(keyKey);
			}
		}
	}

	/**
	 * Starts sharing the given entries with the given key.
	 */
	public void startSharing(final ElementKey localRootId, final KeyKey key, final Collection entries) {
		final Collection toNotify = new ArrayList();
		synchronized (this) {
			Iterator iter = entries.iterator();
			while (iter.hasNext()) {
				final AccessEntry entry = (AccessEntry) iter.next();
				ArrayList sharers = (ArrayList) sharedKeys.get(entry.getElementKey());
				if (sharers == null) {
					sharers = new ArrayList();
					sharedKeys.put(entry.getElementKey(), sharers);
				}
				if (!sharers.contains(key)) {
					// An event is queued only for an element's first sharer or for the arrival of
					// WORLD. If k1, k2 and then WORLD are added to an unshared element, k1 and
					// WORLD queue events and k2 does not.
					if (sharers.isEmpty() || key.equals(KeyKey.WORLD)) {
						toNotify.add(new KeyKey(localRootId, entry.getElementKey()));
					}
					sharers.add(key);
				}
			}
		}
		// Clearance steps run outside the lock, one for every entry, including entries whose key
		// was already recorded.
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			final AccessEntry entry = (AccessEntry) iter.next();
			final ClearanceStep cs = new ClearanceStep(this, key, localRootId, entry);
			cs.start();
		}
		for (iter = toNotify.iterator(); iter.hasNext();) {
			final KeyKey kk = (KeyKey) iter.next();
			this.notifySharingStatus(kk);
		}
	}

	private void notifySharingStatus(final KeyKey kk) {
		ServiceLocator.getEventManager().postEventByKey(kk, null, EEventType.SHARING_STATUS);
	}

	/**
	 * Records that a key shares a particular element.
	 */
	@Override
	public void addKeyShare(final ElementKey localRootId, final KeyKey key, final ElementKey remRootId, final ElementKey elementKey, final SymmetricKey inKey) {
		// Only the call that creates an element's entry list posts an event, and that event uses
		// remRootId rather than localRootId.
		boolean isNewEntry = false;
		synchronized (this) {
			ArrayList entries = (ArrayList) entriesByKey.get(elementKey);
			if (entries == null) {
				entries = new ArrayList();
				entriesByKey.put(elementKey, entries);
				isNewEntry = true;
			}
			ShareKey sk = new ShareKey(elementKey, localRootId, key);
			if (!entries.contains(sk)) {
				entries.add(sk);
			}
		}
		if (isNewEntry) {
			notifySharingStatus(new KeyKey(remRootId, elementKey));
		}
	}

	@Override
	public void taskFinished(final ClearanceStep task, final ElementKey folder) {
	}

	/**
	 * The element's own event fires when its last sharer goes, or when WORLD is removed while
	 * other sharers remain.
	 */
	void stopSharing(final ElementKey localRootId, final ElementKey element, final KeyKey sharer) {
		final ArrayList toNotify = new ArrayList();
		synchronized (this) {
			final ArrayList sharers = (ArrayList) sharedKeys.get(element);
			if (sharers != null) {
				sharers.remove(sharer);
				if (sharers.isEmpty()) {
					sharedKeys.remove(element);
					toNotify.add(new KeyKey(localRootId, element));
				}
				else if (sharer.equals(KeyKey.WORLD)) {
					toNotify.add(new KeyKey(localRootId, element));
				}

				// walk up the hierarchy of the element and remove the entries recorded for each ancestor
				try {
					ElementKey current = element;
					// Each pass moves to the link key of the current folder as found in the
					// element cache. The walk ends at an element of type 11 or when the lookup
					// throws ElementException. Ancestors whose entry list empties are removed and
					// queued for an event.
					do {
						current = ((FolderElement2) ServiceLocator.getElementCache().getExisting(new KeyKey(localRootId, current))).getLinkKey();
						if (current.getElementType() == 11) break;

						final ArrayList entries = (ArrayList) entriesByKey.get(current);
						if (entries != null) {
							entries.remove(new ShareKey(current, element, sharer));
							if (entries.isEmpty()) {
								entriesByKey.remove(current);
								toNotify.add(new KeyKey(localRootId, current));
							}
						}
					} while (true);
				}
				catch (final ElementException ex) {
					// the lookup failed; stop walking up
				}
			}
		}
		final Iterator iter2 = toNotify.iterator();
		while (iter2.hasNext()) {
			final KeyKey kk = (KeyKey) iter2.next();
			this.notifySharingStatus(kk);
		}
	}
}
