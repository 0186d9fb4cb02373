/*
 * Holds three FIFO lists of work posted from other threads (retried requests, runnables and
 * approved requests) and hands them out one at a time to the thread that calls dequeue. Adding is
 * synchronized; dequeue picks one item under the lock but runs it only after releasing the lock,
 * so producers are not blocked while a callback runs.
 */
package transaction3;

import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.storage.database.approved.ElementCache;
import com.lanladex.domain.meta.storage.database.approved.ElementRequest;

import java.util.LinkedList;

public class ApprovalQueue
  {
  private LinkedList approvedQueue = new LinkedList();
  private LinkedList retryQueue = new LinkedList();
  private LinkedList runnables = new LinkedList();

  public synchronized void addApproved(ElementRequest cache)
    {
    approvedQueue.addLast(cache);
    }

  public synchronized void addRetry(ElementRequest retry)
    {
    retryQueue.add(retry);
    }

  public synchronized void addRunnable(Runnable run)
    {
    runnables.add(run);
    }

  public boolean dequeue(ElementCache cache, EventManager mgr)
    {
    ElementRequest req = null;
    ElementRequest retry = null;
    Runnable run = null;
    
    // Priority is fixed: every retry drains before any runnable, and every runnable before any
    // approved request.
    synchronized (this)
      {
      if (retryQueue.isEmpty())
        {
        if (runnables.isEmpty())
          {
          if (approvedQueue.isEmpty())
            {
            return false;
            }
          else
            {
            req = (ElementRequest) approvedQueue.removeFirst();
            }
          }
        else
          {
          run = (Runnable) runnables.removeFirst();
          }
        }
      else
        {
        retry = (ElementRequest) retryQueue.removeFirst();
        }
      }

    // Exactly one of the three locals is non-null here, because the all-empty case has already
    // returned false.
    if (req != null)
      {
      req.onCacheReady(cache);
      }
    else if (retry != null)
      {
      retry.notifyEvent(mgr);
      }
    else
      {
      run.run();
      }

    return true;
    }
  }
