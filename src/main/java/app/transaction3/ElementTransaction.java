/*
 * Rebuilds a stored transaction's elements from serialized TransactionData and stages their
 * changes in the transactional element cache. The constructor deserializes the stamped elements,
 * split into own and shared arrays, and then the created ones. verifyStamps must run before
 * prepare or undo, because only it fills elementsByKey with the entries those two commit or
 * revert. It checks the stamped elements against their stamps in order, stages created elements
 * and deletions, and starts asynchronous loads through a lookup over the staged entries.
 */
package app.transaction3;

import app.cache3.CacheContents;
import app.cache3.CacheEntry;
import app.serializers.SerializationManager;
import element.cache.TransactionalElementCache;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.BadStampsException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.ElementAlreadyCommitedException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import java.util.Collection;
import java.util.HashMap;

public class ElementTransaction implements CacheContents
{
  private int splitIndex;
  private TransactionalElementCache elementFactory;
  private AbstractTransaction owner;
  private SerializationManager serializer = new SerializationManager();
  /**
   * Shared by reference with each lookup given to loadAsync.
   */
  private HashMap elementsByKey;
  private ElementKey[] keys;
  private MetaElement[] updatedElements;
  private MetaElement[] newElements;
  private MetaElement[] createdElements;
  
  public ElementTransaction(AbstractTransaction owner, TransactionData data, TransactionalElementCache elementFactory, int splitIndex )
  {
    this.elementFactory = elementFactory;
    this.owner = owner;
    this.splitIndex = splitIndex;
    elementsByKey = new HashMap();
    this.keys = data.getKeys();
    initElements(data.getStamps(), data.getStampBytes());
    loadCreatedElements(data.getDataBytes());
  }
  
  private void initElements(CacheEntry[] stamps, byte[][] elementData )
  {
    // Zero means all stamped elements are own. With 5 elements and a split of 3, indices 3 and 4
    // go to newElements[0] and [1]; a split above the count gives a negative array size.
    if (splitIndex == 0) this.splitIndex = elementData.length;
    updatedElements = new MetaElement[splitIndex];
    newElements = new MetaElement[elementData.length - splitIndex];
    for (int i = 0; i < elementData.length; i++)
    {
      MetaElement element  = (MetaElement) serializer.deserialize(elementData[i]);
      if (i < splitIndex) updatedElements[i] = element;
      else newElements[i-splitIndex] = element;
    }
  }
  private void loadCreatedElements(byte[][] elementData)
  {
    int length = elementData.length;
    createdElements = new MetaElement[length];
    for (int i=0; i < length; i++)
      createdElements[i]=(MetaElement) serializer.deserialize(elementData[i]);
  }
  public void verifyStamps(CacheEntry[] stamps) throws TransactionExecutionException
  {
    try
    {
      // One index runs across both arrays, so the stamps must follow getAllElements order: own
      // elements first, then shared ones.
      int stampIndex = 0;
      for (MetaElement element: updatedElements)
        stampIndex = verifyElement(stamps, stampIndex, element);
      for (MetaElement element: newElements)
        stampIndex = verifyElement(stamps, stampIndex, element);
      // Created elements have no stamp to match, so they are unlocked without a key and staged
      // directly.
      for (MetaElement element: createdElements)
      {
        element.cache.CacheEntry entry = elementFactory.getOrCreateEntry(owner, element.getGroupKeyPair());
        elementsByKey.put(element.getKey(), entry);
        element.unlock2(null);
        entry.stage(element);
      }
      // Covers the updated, shared and created entries; deletions are added only after this loop.
      for (element.cache.CacheEntry entry : (Collection<element.cache.CacheEntry>) elementsByKey.values())
      {
        entry.loadAsync(null, new TransactionElementLookup(elementFactory,elementsByKey));
      }
      // Deleted keys are scoped to the owner's key and staged as deletes, so prepare and undo
      // cover them too.
      for (ElementKey key:keys)
      {
        element.cache.CacheEntry entry = elementFactory.getOrCreateEntry(owner, new KeyKey(owner.getKey2(), key));
        elementsByKey.put(key, entry);
        entry.stageDelete();
      } 
    }
    catch (BadStampsException e)
    {
      throw new TransactionExecutionException(e);
    }
    catch (ElementException e)
    {
      throw new TransactionExecutionException(e);
    }
    catch (ElementAlreadyCommitedException e)
    {
      // An element that is already committed aborts silently instead of failing the transaction.
      throw new TransactionSilentAbortException(e);
    }
  
  }
  private int verifyElement(CacheEntry[] stamps, int stampIndex , MetaElement element) throws 
              BadStampsException, ElementException, ElementAlreadyCommitedException, TransactionExecutionException
  { 
    CacheEntry stampEntry;
    stampEntry = stamps[stampIndex++];
    element.cache.CacheEntry entry = elementFactory.getOrCreateEntry(owner, element.getGroupKeyPair());
    // A duplicate key replaces the earlier entry, so prepare and undo reach only the last one.
    elementsByKey.put(element.getKey(), entry);
    // The element is unlocked with the symmetric key of the version its entry currently holds.
    element.unlock2(entry.fetchElement().getSymmetricKey());
    // The prepared commit must match the stamp taken when the element was read.
    if (!entry.prepareCommit(element).matches(stampEntry))
      throw new TransactionExecutionException("Id "+stampEntry+" did not match stored id "+stampEntry);
    return stampIndex;
  }
  
  public MetaElement[] getSharedElements()
  {
    return newElements;
  }
  
  public MetaElement[] getAddedElements()
  {
    return createdElements;
  }
  
  public MetaElement[] getOwnElements()
  {
    return updatedElements;
  }
  
  public void prepare()
  {
    for (element.cache.CacheEntry  curr : (Collection<element.cache.CacheEntry>) elementsByKey.values() )
      curr.commitStaged();
  }
  public void undo()
  {
    for (element.cache.CacheEntry  curr : (Collection<element.cache.CacheEntry>) elementsByKey.values()  )
      curr.undo();
  }
  public ElementKey[] getDeletedKeys()
  {
    return keys;
  }
  public MetaElement[] getAllElements()
  {
    // Uses the same order as the stamps that verifyStamps walks.
    MetaElement[] all = new MetaElement[updatedElements.length + newElements.length];
    System.arraycopy(updatedElements, 0, all,0, updatedElements.length);
    System.arraycopy(newElements, 0, all, updatedElements.length, newElements.length);
    return all;
  }
  
}
