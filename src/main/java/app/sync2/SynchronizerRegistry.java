/*
 * Keeps one ElementSynchronizer per element key and routes incoming data to it. Entry batches for
 * an element with no synchronizer are parked in pendingBatches and handed to the constructor when
 * getOrCreate first builds one. Batches for an existing synchronizer go through addPendingKey.
 * Field updates go to every synchronizer, and bases go to their subscriber's synchronizer. Both
 * maps are guarded by the monitor of map, and synchronizer methods are called outside that lock.
 */
package app.sync2;

import app.access.ElementBase;
import app.access.PasswordCategory;
import app.element.UserElement;
import app.element4.ElementEntry;
import app.element4.ElementMap;
import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.event.EventManager;
import gnu.trove.THashMap;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class SynchronizerRegistry {
	private Map map;

	private Map pendingBatches;

	public SynchronizerRegistry(final EventManager manager) {
		map = new THashMap();
		pendingBatches = new THashMap();
	}

	public void disposeAll() {
		synchronized (map) {
			for (Iterator i = map.values().iterator(); i.hasNext();) {
				((ElementSynchronizer) i.next()).dispose();
			}
			map.clear();
			pendingBatches.clear();
		}
	}

	public void close() {
		disposeAll();
	}

	public void routeBatches(final ElementMap batches) {
		for (Iterator i = batches.getAllValues().iterator(); i.hasNext();) {
			final ElementEntry[] batch = (ElementEntry[]) i.next();
			// The owner is read from the first entry, so each batch must be non-empty.
			final ElementKey key = batch[0].getOwnerKey();
			ElementSynchronizer found = null;
			synchronized (map) {
				found = (ElementSynchronizer) map.get(key);
				if (found == null) {
					ArrayList pending = (ArrayList) pendingBatches.get(key);
					if (pending == null) {
						pending = new ArrayList(batch.length);
						pendingBatches.put(key, pending);
					}
					for (final ElementEntry element : batch) {
						pending.add(element);
					}
				}

			}
			// Called outside the map lock, so the map is not held while the synchronizer works.
			if (found != null) {
				for (final ElementEntry element : batch) {
					found.addPendingKey(element);
				}
			}
		}
	}

	public ElementSynchronizer getSynchronizer(final ElementKey key) {
		synchronized (map) {
			return (ElementSynchronizer) map.get(key);
		}
	}

	public ElementSynchronizer getOrCreate(final UserElement newElement) {
		synchronized (map) {
			ElementSynchronizer sync = (ElementSynchronizer) map
					.get(newElement.getKey());
			if (sync == null) {
				// Queued batches are removed and passed in; null if none were queued.
				sync = new ElementSynchronizer(newElement, (ArrayList) pendingBatches
						.remove(newElement.getKey()));
				map.put(newElement.getKey(), sync);
			}
			return sync;
		}
	}

	public void dispatchUpdate(final MetaElement update) {
		if (!(update instanceof ElementBase)) {
			final PasswordCategory fieldElement = (PasswordCategory) update;
			Collection synchronizers;
			synchronized (map) {
				// A copy, so onFieldUpdate runs on each synchronizer without holding the map lock.
				synchronizers = new ArrayList(map.values());
			}
			for (Iterator i = synchronizers.iterator(); i.hasNext();) {
				final ElementSynchronizer next = (ElementSynchronizer) i
						.next();
				next.onFieldUpdate(fieldElement);
			}

		} else {
			final ElementBase base = (ElementBase) update;
			// A base is routed by its subscriber's key; its share info is stored even when no
			// synchronizer exists.
			final ElementSynchronizer sync = getSynchronizer(update.getSubscriber());
			if (sync != null) {
				sync.onBaseChanged(base);
			}
			ServiceLocator.getShareManager().storeShareInfo(base);
		}
	}

	public void updateElement(final UserElement newElement) {
		final ElementSynchronizer sync = getSynchronizer(newElement.getKey());
		if (sync != null) {
			sync.updateElement(newElement);
		}
	}
}
