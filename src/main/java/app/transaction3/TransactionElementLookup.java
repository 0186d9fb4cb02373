/*
 * Resolves elements for a transaction being replayed. Keys found in the shared map come from their
 * cache entry's staged version, and all others come from the element cache. The lookup passes
 * itself when opening a staged element, so that element resolves its references against the other
 * staged versions.
 */
package app.transaction3;

import action.ElementAction;
import action.ElementCallback;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import element.cache.CacheEntry;
import element.cache.TransactionalElementCache;
import fetch.ElementResolver;
import meta.element.MetaElement;

import java.util.HashMap;

public class TransactionElementLookup implements ElementResolver, ElementCallback
{
  private TransactionalElementCache elementStore;
  private HashMap changedElements;
  
  public TransactionElementLookup(TransactionalElementCache elementStore, HashMap changedElements)
  {
    this.elementStore = elementStore;
    this.changedElements = changedElements;
  }
  public MetaElement findElement(KeyKey elem)
  {
    return resolveElement(null, elem);
  }
  public MetaElement resolveElement(ElementAction action, KeyKey elem)
  {
    // The map is keyed by the element part of the KeyKey, the same way ElementTransaction fills
    // it.
    CacheEntry value = (CacheEntry) changedElements.get(elem.elem);
    if (value != null)
      return value.getStagedElement(action, this);
    else
      return elementStore.findElement(elem);
  }
  public void fireEvent(ElementAction action, KeyKey elem, ElementEventListener listener)
  {
    try
    {
      // lets the compiler accept the catch below
      if (false) throw (ElementException) null;
      // A resolution failure goes to the listener's onError instead of propagating.
      listener.onElementAvailable(resolveElement(action, elem));
    } catch (ElementException e)
    {
      listener.onError(e);
    }
  }
  /**
   * A loaded entry's staged element is opened through this lookup, so it can read the other
   * staged versions.
   */
  public void onLoaded(CacheEntry entry)
  {
    entry.getStagedElement(null, this);
  }
  public MetaElement openElement(ElementAction action, KeyKey elem, boolean write)
  {
    // The write flag does not change the lookup.
    return resolveElement(action, elem);
  }
}
