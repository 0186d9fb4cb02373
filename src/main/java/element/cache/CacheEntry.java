/*
 * Holds the state of one cached key for the transactions using it. That state is a loaded element
 * or a load error, plus a staged element or staged deletion awaiting commit. Transactions attach
 * with addTransaction and detach with removeTransaction; when the last one leaves, the element's
 * pending copy is discarded and the cache may drop the entry. Loading is asynchronous: loadAsync
 * asks the stamp store, and the answer passes through ElementFetchCallback, FetchTask,
 * FetchListener and a delivery runnable that calls setLoaded or setError. Writes go through stage
 * or prepareCommit, then commitStaged or undo.
 */
package element.cache;

import action.ElementAction;
import action.ElementCallback;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.BadStampsException;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.storage.ElementAlreadyCommitedException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.util.ArrayList;
import java.util.Set;

import fetch.ElementResolver;
import lombok.SneakyThrows;
import meta.element.MetaElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.TransactionMonitor;

public class CacheEntry {
  private MetaElement stagedElement;
  private ElementException stagedException;
  private MetaElement element;
  private ElementException exception;
  private KeyKey key;
  private ArrayList transactions;
  TransactionalElementCache cache;
  /**
   * Starts at -1 and is multiplied by a prime for each event: 2 load requested, 3 last transaction
   * left, 5 discarded, 7 element delivered, 11 error delivered, 13 transaction removed, 17
   * transaction added. For example, -1 followed by one request and one delivery gives -14.
   * toString prints this value.
   */
  long state;

  public CacheEntry(final TransactionalElementCache cache, final AbstractTransaction transaction, final KeyKey key) {
    assert key != null;
    this.key = key;
    state = -1;
    this.cache = cache;
    transactions = new ArrayList();
    transactions.add(transaction);
  }

  public KeyKey getKey() {
    return key;
  }

  public void addTransaction(final AbstractTransaction transaction) {
    if (!transactions.contains(transaction)) {
      state *= 17;
      transactions.add(transaction);
    }
  }

  public MetaElement getElement() throws ElementException {
    // Callers check isEmpty first, as findCached does, so this path is reached with an element or
    // a stored error.
    if (element == null) {
      throw exception;
    }
    return element;
  }

  public boolean isEmpty() {
    if (element == null && exception == null) {
      return true;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return key.hashCode();
  }

  public boolean equals(final Object obj) {
    return key.equals(((CacheEntry) obj).key);
  }

  public MetaElement fetchElement() throws ElementException {
    if (isEmpty()) {
      // findElement looks up this same key, finds this still-empty entry and so goes to the
      // approved store; the entry keeps a clone of what is returned, not the returned object
      // itself.
      element = (MetaElement) cache.findElement(key).clone();
    }
    return getElement();
  }

  public synchronized void loadAsync(final ElementAction action, final ElementCallback callback) {
    if (isEmpty()) {
      state *= 2;
      ServiceLocator.getStampStore().requestStamp(getKey().elem, new ElementFetchCallback(this, action, callback));
    } else {
      // An entry that already holds an element or an error answers at once, on the calling thread,
      // without touching the stamp store.
      callback.onLoaded(this);
    }
  }

  public synchronized void setLoaded(final MetaElement loaded) {
    // Only the first result is kept; a later element or error for the same entry is ignored, so
    // the callback may see an earlier result.
    if (isEmpty()) {
      // must only be called by the monitor
      assert TransactionMonitor.isMonitorThread();
      assert loaded.getGroupKeyPair().equals(getKey());
      element = (MetaElement) loaded.clone();
    }
  }

  public synchronized void setError(final ElementException exception) {
    if (isEmpty()) {
      assert TransactionMonitor.isMonitorThread();
      this.exception = exception;
    }
  }

  public boolean removeTransaction(final AbstractTransaction transaction, final TransactionExecutionException e,
                            final Set failedKeys) {
    assert TransactionMonitor.isMonitorThread();
    // Returns true whenever no transactions remain, including when this transaction was not
    // attached; releaseContext then drops the entry.
    if (transactions.remove(transaction)) {
      state *= 13;
      if (transactions.isEmpty()) {
        if (element != null) {
          element.discardPendingCopy();
        }
        state *= 3;
      } else {
        // Remaining transactions are told of the failure only when both an exception and a
        // failed-key set are given and that set contains this element's key.
        if (e == null) {
        } else if (failedKeys == null) {
        } else if (failedKeys.contains(getKey().elem)) {
          for (AbstractTransaction t : (ArrayList<AbstractTransaction>)transactions) {
            t.notifyFailure(e, failedKeys);
          }
        }
      }
    }
    return transactions.isEmpty();
  }

  public void markDiscarded() {
    state *= 5;
  }

  public app.cache3.CacheEntry prepareCommit(final MetaElement stagedElement) throws BadStampsException,
      ElementAlreadyCommitedException {
    // Used for an entry that already holds a loaded element and has nothing staged; the staged
    // element commits against that element and the result goes back to the caller.
    assert element != null;
    assert exception == null;
    assert this.stagedElement == null;
    assert stagedException == null;
    final app.cache3.CacheEntry content = stagedElement.commit(element);
    this.stagedElement = stagedElement;
    return content;
  }

  public void stage(final MetaElement stagedElement) throws BadStampsException, ElementAlreadyCommitedException {
    // Counterpart of prepareCommit for an entry with nothing loaded: the staged element commits
    // against a null base.
    assert element == null : stagedElement + ", " + this;
    assert exception == null : stagedElement + ", " + exception;
    assert this.stagedElement == null;
    assert stagedException == null;
    stagedElement.commit(element);
    this.stagedElement = stagedElement;
  }

  public void stageDelete() {
    assert stagedElement == null;
    assert stagedException == null : stagedException;
    // After commitStaged this becomes the entry's exception and the element becomes null, so
    // getElement throws the deletion and isEmpty stays false.
    stagedException = new ElementDeletedException(getKey());
  }

  /**
   * With nothing staged this empties the entry, since both element and exception become null;
   * otherwise the held element is first given the staged one through replaceWith, and the entry
   * then holds the staged object.
   */
  public void commitStaged() {
    if (element != null && stagedElement != null) {
      element.replaceWith(stagedElement);
    }
    element = stagedElement;
    stagedElement = null;
    exception = stagedException;
    stagedException = null;
  }

  /**
   * The loaded element and any error stay as they were; only staged state is dropped.
   */
  public void undo() {
    stagedElement = null;
    stagedException = null;
  }

  public String toString() {
    final StringBuilder b = new StringBuilder();
    b.append("Key: ").append(key).append(", state: ").append(state).append(", ");
    b.append(element).append("\t").append(exception).append("\t").append(transactions == null ? 0 : transactions.size());
    return b.toString();
  }

  @SneakyThrows
  public MetaElement getStagedElement(final ElementAction action, final ElementResolver resolver) {
    // An element that isn't readable yet gets the action first, and if it is still unreadable it
    // is unlocked through the resolver.
    if (stagedException == null) {
      if (!stagedElement.isReadableNow()) {
        try {
          if (action != null) {
            action.apply(stagedElement);
          }
        } catch (final ElementUndecryptableException e) {
          // still unreadable: unlocked through the resolver below
        }
        if (!stagedElement.isReadableNow()) {
          stagedElement.unlockFrom(resolver);
        }
      }
      assert stagedElement.isReadable();
      return stagedElement;
    } else {
      // A staged deletion surfaces here as a checked exception thrown without declaration through
      // SneakyThrows.
      throw stagedException;
    }
  }

}
