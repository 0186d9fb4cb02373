/*
 * Serves elements by key, preferring entries that running transactions have loaded and otherwise
 * asking the approved store. Every lookup goes through findCached, which rejects a null, userless
 * or anonymous key. For a valid key, findCached returns the entry's element, rethrows its stored
 * error, or returns null so the request goes to the approved store. Transactions follow a set
 * order on the monitor thread: registerContext, then getOrCreateEntry for each key they touch,
 * then releaseContext, which detaches them and drops entries that no other transaction holds. The
 * asynchronous forms report through a listener instead of returning a value.
 */
package element.cache;

import action.ElementAction;
import callback.ElementListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementIsNotInCacheElementException;
import com.lanladex.domain.meta.exception.InvalidTransactionContextException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.database.approved.ElementCache;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import gnu.trove.THashMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import fetch.ElementResolver;
import lombok.SneakyThrows;
import meta.element.MetaElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.TransactionMonitor;

public class TransactionalElementCache implements ElementResolver {
  private ElementCache approvedStore;
  /**
   * Maps each KeyKey to the CacheEntry shared by all transactions using that key; an entry stays
   * until the last of them is released or clearAll runs.
   */
  private Map entries;
  /**
   * Transactions registered and not yet released; only these may create or join entries.
   */
  private HashSet activeContexts;

  public TransactionalElementCache(final ElementCache approvedStore) {
    entries = new THashMap();
    activeContexts = new HashSet();
    this.approvedStore = approvedStore;
  }

  public MetaElement findElement(final KeyKey key) {
    final MetaElement cached = findCached(key);
    return cached == null ? approvedStore.requestElement(null, key) : cached;
  }

  public MetaElement resolveElement(final ElementAction action, final KeyKey key) {
    final MetaElement cached = findCached(key);
    return cached == null ? approvedStore.requestElement(action, key) : cached;
  }

  public void loadAsync(final KeyKey key, final ElementListener listener) {
    try {
      // findCached throws its ElementException without declaring it.
      if (false) {
        // The unreachable throw lets javac accept the catch clause below, because a checked
        // exception may only be caught where the try body can throw it.
        throw (ElementException) null;
      }
      final MetaElement cached = findCached(key);
      if (cached == null) {
        approvedStore.requestElementWithListener(null, key, listener);
      } else {
        // A cached hit calls the listener synchronously on the caller's thread; a miss is answered
        // by the approved store.
        listener.onElementAvailable(cached);
      }
    } catch (ElementException e) {
      listener.onError(e);
    }
  }

  public void fireEvent(final ElementAction action, final KeyKey key, final ElementEventListener listener) {
    try {
      // findCached throws its ElementException without declaring it.
      if (false) {
        // Same compiler requirement as in loadAsync.
        throw (ElementException) null;
      }
      final MetaElement cached = findCached(key);
      if (cached == null) {
        approvedStore.requestElementWithListener(action, key, listener);
      } else {
        listener.onElementAvailable(cached);
      }
    } catch (ElementException e) {
      listener.onError(e);
    }
  }

  public MetaElement openElement(final ElementAction action, final KeyKey key, final boolean requestPerRoot) {
    final MetaElement cached = findCached(key);
    if (cached == null) {
      return approvedStore.requestElement(action, key);
    } else {
      return cached;
    }
  }

  public MetaElement getExisting(final KeyKey key) throws ElementIsNotInCacheElementException {
    final MetaElement cached = findCached(key);
    // Unlike findElement, a miss here goes to getElement, which may throw
    // ElementIsNotInCacheElementException instead of requesting the element.
    return cached == null ? approvedStore.getElement(key) : cached;
  }

  public void fireEventByKeys(final ElementAction action, final ElementKey elemKey, final ElementKey userKey,
                        final ElementEventListener listener) {
    fireEvent(action, new KeyKey(elemKey, userKey), listener);
  }

  @SneakyThrows
  public MetaElement getByKeys(final ElementKey elemKey, final ElementKey userKey) {
    if (userKey == null) {
      throw new NullKeyElementException();
    }
    return findElement(new KeyKey(elemKey, userKey));
  }

  public MetaElement getOrLoadByKeys(final ElementAction action, final ElementKey elemKey,
                                     final ElementKey userKey, final boolean load) throws NullKeyElementException {
    if (userKey == null) {
      throw new NullKeyElementException();
    }
    return openElement(action, new KeyKey(elemKey, userKey), load);
  }

  public MetaElement fetchByKeys(final ElementAction action, final ElementKey elemKey,
                                 final ElementKey userKey) throws NullKeyElementException {
    if (userKey == null) {
      throw new NullKeyElementException();
    }
    return resolveElement(action, new KeyKey(elemKey, userKey));
  }

  @SneakyThrows
  private MetaElement findCached(final KeyKey key) {
    // Every lookup reaches this check, so a bad key fails as a NullKeyElementException thrown
    // without declaration.
    if (key == null || key.user == null || key.user.isAnonUserKey()) {
      throw new NullKeyElementException();
    }
    final CacheEntry entry = (CacheEntry) entries.get(key);
    // An entry created by getOrCreateEntry but not yet filled counts as a miss.
    if (entry == null || entry.isEmpty()) {
      return null;
    } else {
      // An entry holding an error rethrows it here; for example, a committed deletion surfaces as
      // ElementDeletedException.
      return entry.getElement();
    }
  }

  public CacheEntry getOrCreateEntry(final AbstractTransaction transaction, final KeyKey key)
      throws InvalidTransactionContextException {
    // must only be called by the monitor
    assert TransactionMonitor.isMonitorThread();
    // An unregistered transaction gets InvalidTransactionContextException and leaves the map
    // unchanged.
    if (activeContexts.contains(transaction)) {
      CacheEntry entry = (CacheEntry) entries.get(key);
      if (entry == null) {
        entry = new CacheEntry(this, transaction, key);
        final CacheEntry previous = (CacheEntry) entries.put(key, entry);
        // entry must be new
        assert previous == null;
        return entry;
      } else {
        // A second transaction touching the same key joins the existing entry instead of replacing
        // it, so both work on one element.
        entry.addTransaction(transaction);
        return entry;
      }
    } else {
      throw new InvalidTransactionContextException(key);
    }
  }

  public void registerContext(final AbstractTransaction transaction) {
    // must only be called by the monitor
    assert TransactionMonitor.isMonitorThread();
    final boolean withoutIncident = activeContexts.add(transaction);
    // Registering the same transaction twice trips this assertion.
    assert withoutIncident;
  }

  public void releaseContext(final AbstractTransaction transaction, final TransactionExecutionException e,
                                   final Set failedKeys) {
    // must only be called by the monitor
    assert TransactionMonitor.isMonitorThread();
    activeContexts.remove(transaction);
    // Walks every entry, so the cost of a release grows with the number of cached keys, not with
    // the keys this transaction touched.
    final Iterator iterator = entries.values().iterator();
    while (iterator.hasNext()) {
      final CacheEntry entry = (CacheEntry) iterator.next();
      if (entry.removeTransaction(transaction, e, failedKeys)) {
        // Removal goes through the iterator so the map can change during the walk.
        iterator.remove();
        if (e != null) {
          // After a failed transaction, each dropped key gets a GENERAL event with a null second
          // argument.
          ServiceLocator.getEventManager().postEventByKey(entry.getKey(), null, EEventType.GENERAL);
        }
      }
    }
  }

  public void clearAll() {
    // Each entry is marked discarded in its state trace before the map is emptied and the approved
    // store disposed; registered contexts are kept.
    for (Iterator i = entries.values().iterator(); i.hasNext();) {
      ((CacheEntry) i.next()).markDiscarded();
    }
    entries.clear();
    approvedStore.dispose();
  }

  public CacheEntry getEntry(final KeyKey key) {
    // Returns the raw entry or null, with no key check and no fallback to the approved store.
    return (CacheEntry) entries.get(key);
  }

}
