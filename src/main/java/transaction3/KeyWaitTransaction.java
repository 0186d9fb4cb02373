/*
 * Holds back a reloaded transaction until every element key in its data set has been answered by
 * the element cache, then replays it. The constructor registers this object as the listener for
 * each key. Availability and error callbacks remove keys from a pending set and wake the monitor
 * once it is empty. The monitor then calls complete, which replays the transaction or throws the
 * last recorded failure.
 */
package transaction3;

import app.cache3.CacheEntry;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import element.cache.TransactionalElementCache;
import meta.element.MetaElement;

import java.util.HashSet;

public class KeyWaitTransaction implements ElementEventListener
  {
  private TransactionMonitor monitor;
  private AbstractTransaction transaction;
  private HashSet pendingKeys = new HashSet();
  private TransactionExecutionException failure;
  
  public KeyWaitTransaction(TransactionMonitor monitor, AbstractTransaction transaction)
    {
    this.monitor = monitor;
    this.transaction = transaction;
    
    registerKeys(monitor.elementService);
    }

  /**
   * All keys are added before any event is fired, so a callback arriving during registration
   * cannot empty the set early; duplicate keys collapse into one entry. With a missing owner or an
   * empty data set the set ends empty, so the waiter is complete at once.
   */
  private synchronized void registerKeys(TransactionalElementCache keys)
    {
    try
      {
      CacheEntry[] dataSet = transaction.getDataSet().getEntries();
      
      for (int i = 0; i < dataSet.length; i++)
        {
        pendingKeys.add(dataSet[i].key);
        }

      if (transaction.getKey2() == null)
        {
        throw new TransactionExecutionException("no owner");
        }
      
      for (int i = 0; i < dataSet.length; i++)
        {
        keys.fireEventByKeys(null,transaction.getKey2(),dataSet[i].key,this);
        }
      }
    catch(TransactionExecutionException err)
      {
      failure = err;
      pendingKeys.clear();
      }
  }

  public synchronized void onElementAvailable(MetaElement elem)
    {
    pendingKeys.remove(elem.getKey());
    
    if (isComplete())
      {
      monitor.wake();
      }
    }
  
  public void onElementChanged(MetaElement elem)
    {
    }

  public synchronized void onError(ElementException err)
    {
    failure = new TransactionExecutionException(err);
    pendingKeys.remove(err.getKey());
    
    if (isComplete())
      {
      monitor.wake();
      }
    }

  public synchronized boolean isComplete()
    {
    return pendingKeys.isEmpty();
    }

  public AbstractTransaction complete() throws TransactionExecutionException
    {
    assert isComplete();
    
    if (failure == null)
      {
      transaction.replay(monitor.elementService);
      return transaction;
      }
    else
      {
      throw failure;
      }
    }

  public AbstractTransaction getTransaction()
    {
    return transaction;
    }
  }
