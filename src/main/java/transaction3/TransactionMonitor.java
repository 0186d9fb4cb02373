/*
 * Runs a single worker loop that applies transactions locally, persists them in a pending queue
 * and commits them to the meta server one at a time. Each pass takes the first available step: an
 * approval-queue item, finished key waiters or an incoming transaction, the outcome of the commit
 * in flight, or the start of a new commit. With nothing to do, the loop sleeps until woken or
 * until the retry time. Other threads only append work and call wake.
 */
package transaction3;

import com.lanladex.application.ApplicationManager;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.CopyOnWriteBag;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.database.approved.ElementCache;
import com.lanladex.domain.meta.storage.database.approved.ElementRequest;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import com.lanladex.domain.meta.storage.database.stamp.StampStore;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import app.scheduling.ShutdownListener;
import app.logging.ErrorReporter;
import app.settings2.Settings;
import services.ServiceLocator;
import element.cache.TransactionalElementCache;
import app.element.GroupElement;
import transaction2.EventListener;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import solrira.exception.BasicFileOperationDatabaseException;

public class TransactionMonitor extends Thread implements ShutdownListener
  {
  /**
   * Monotonic time before which no new commit starts; pushed 60 s ahead after an I/O failure.
   */
  private long retryAfter;
  private EventManager eventManager;
  TransactionalElementCache elementService;
  private ElementCache approvedStore;
  private StampStore stampStore;
  PendingTransactionQueue pendingStore;
  /**
   * Non-null while transactions reloaded at login still wait for their keys; new commits are held
   * back until it is cleared.
   */
  LinkedList keyWaiters;
  /**
   * Guarded by its own lock rather than the monitor's, so enqueue does not contend with wake or
   * awaitIdle.
   */
  LinkedList incoming = new LinkedList();
  private AbstractTransaction current;
  private CommitCallback commit;
  /**
   * Set at the start of each pass and cleared by wake, so a wake that lands during a pass stops
   * the loop from sleeping afterwards.
   */
  private boolean idle;
  /**
   * Counts commits finished while other work was still pending; reset to zero once a finished
   * commit leaves nothing pending, and shown in the status text.
   */
  private int failures;
  private ApprovalQueue approvalQueue = new ApprovalQueue();
  private boolean clearPending;
  private CopyOnWriteBag listeners = new CopyOnWriteBag();

  public TransactionMonitor(StampStore stampStore, ElementCache approvedStore, TransactionalElementCache elementService, EventManager eventManager, boolean clearPending)
    {
    super("TP Monitor");

    this.eventManager = eventManager;
    this.elementService = elementService;
    this.approvedStore = approvedStore;
    this.clearPending = clearPending;
    this.stampStore = stampStore;
    commit = null;
    failures = 0;
    retryAfter = MonotonicClock.elapsedMillis();
    ApplicationManager.getInstance().registerShutdownListener(this);
    }

  @Override
  public void run()
    {
    try
      {
      // lets the IOException catch below compile; it is thrown without being declared
      if (false) {
          throw (IOException) null;
      }
      // Any failure to open or clear the pending store ends the thread with an unchecked exception
      // before the loop starts.
      File dir = Settings.getInstance().getManager().getMetaDir();
      pendingStore = new PendingTransactionQueue(dir,"PendingTransactions");
      if (clearPending) pendingStore.clear();
      }
    catch(BasicFileOperationDatabaseException err)
      {
      throw new ApplicationRuntimeException(err);
      }
    catch(IOException err)
      {
      throw new ApplicationRuntimeException(err);
      }
    catch(InterruptedException err)
      {
      Thread.currentThread().interrupt();
      throw new ApplicationRuntimeException(err);
      }

    try
      {
      processQueue(null);
      }
    catch(InterruptedException exc)
      {
      // ignored
      }
    finally
      {
      pendingStore.close();
      }
    }
  
  private void processQueue(Completable completable) throws InterruptedException
    {
    ApplicationManager app = null;

    app = ApplicationManager.getInstance();

    while(app.isRunning())
      {
      idle = true;
      
      try
        {
        if (approvalQueue.dequeue(approvedStore,eventManager))
          {
          continue;
          }
        
        // With a completable, only approval-queue items are processed, and the method returns once
        // the completable reports done.
        if (completable == null)
          {
          if (processIncoming())
            {
            notifyListeners();
            continue;
            }

          if (commitPending())
            {
            notifyListeners();
            continue;
          }

        if (startCommit())
          {
          notifyListeners();
          continue;
        }
          	
        }
      else
        {
        if (completable.isDone()) return;
        }
      synchronized (this)
        {
        if (idle)
          {
          long now = MonotonicClock.elapsedMillis();
          
          // Example: with retryAfter 60000 ms ahead the wait is 60050 ms; when retryAfter is
          // already more than 50 ms past the result is 0, and wait(0) blocks until some thread
          // notifies.
          long sleep = Math.max(0L,retryAfter - now + 50);
        
          // Wakes threads in awaitIdle so they recheck isIdle before this thread sleeps.
          notifyAll();
        
          wait(sleep);        
          }
        }

      }
      catch (NotLoggedInException e)
        {
        }
      }
    }
  
  public void processUntil(Completable completable) throws InterruptedException
    {
    processQueue(completable);
    }

  
  private boolean commitPending()
    {
    if (commit == null) return false;
    
    try
      {
      // The head transaction leaves the pending store only once its outcome has been handled.
      if (!commit.tryFinish()) return false;
      
      commit = null;
      pendingStore.dequeue();

      if (pendingCount() == 0)
        {
        failures = 0;
        }
      else
        {
        failures++;
        }
      
      return true;
      }
    catch(IOException err)
      {
      // The transaction stays at the head of the pending store; dropping the callback and pushing
      // retryAfter lets startCommit try it again in about a minute.
      ErrorReporter.getLogger().info("Delaying commit of "+commit+" due to "+err);

      commit = null;
      retryAfter = MonotonicClock.elapsedMillis() + 60000;
      return(true);
      }
    }
  
  private boolean processIncoming()
    {
    if (keyWaiters != null)
      {
      boolean progress = false;

      // Waiters are completed strictly in order: the first incomplete one stops the drain, and
      // incoming transactions wait until every waiter is done. A failed waiter's transaction is
      // removed from the pending store.
      while(!keyWaiters.isEmpty() && ((KeyWaitTransaction) keyWaiters.getFirst()).isComplete())
        {
        progress = true;

        KeyWaitTransaction keyWaiter = (KeyWaitTransaction) keyWaiters.removeFirst();
        
        try
          {
          keyWaiter.complete();
          }
        catch(TransactionExecutionException err)
          {
          pendingStore.remove(keyWaiter.getTransaction());
          }
        }

      if (!keyWaiters.isEmpty()) return progress;
      
      keyWaiters = null;
      }

    synchronized(incoming)
      {
      if (incoming.isEmpty()) return false;
    
      current = (AbstractTransaction) incoming.getFirst();
      }

    notifyListeners();
    
    // A transaction that cannot run yet stays at the head of incoming and blocks those behind it;
    // false lets the loop go on to commit work.
    if (!current.tryRun())
      {
      return false;
      }

    synchronized(incoming)
      {
      incoming.removeFirst();
      }

    ErrorReporter.getLogger().info("processing incoming "+current);
    
    try
      {
      notifyListeners();
      
      current.execute();

      try
        {
        // Only transactions that executed locally are persisted for commit; aborted or failed ones
        // are dropped from incoming, still returning true so the loop keeps going.
        pendingStore.enqueue(current);
        }
      catch(NotLoggedInException err)
        {
        current.failWith(err);
        }

      return(true);
      }
    catch(TransactionSilentAbortException err)
      {
      return(true);
      }
    catch(TransactionExecutionException exc)
      {
      if (exc.isReport())
        {
        ErrorReporter.reportErrorWithComment("Execution of "+current+" failed because of "+exc, exc);
        }
      
      return(true);
      }
    finally
      {
      current = null;
      }
    }
  
  private boolean startCommit() throws NotLoggedInException
    {
    AbstractTransaction trans = null;

    // A commit starts only when the store has work, no commit is in flight, no reloaded
    // transactions wait for keys, and the retry time has passed.
    if (pendingStore.isEmpty()) return false;

    if (commit != null) return false;

    if (keyWaiters != null) return false;
    
    if (MonotonicClock.elapsedMillis() > retryAfter)
      {
      // The head is peeked, not removed; commitPending removes it after the outcome is handled.
      trans = pendingStore.peek();
      commit = new CommitCallback(this,trans);
      
      try
        {
        // lets the IOException catch below compile; it is thrown without being declared
        if (false) {
            throw (IOException) null;
        }
        // lets the NotLoggedInException catch below compile; it is thrown without being declared
        if (false) {
            throw (NotLoggedInException) null;
        }
        trans.accept(ServiceLocator.getInstance().getMetaServer(),commit);
        }
      catch(RemoteException err)
        {
        commit.onRemoteException(err);
        }
      catch(IOException err)
        {
        commit.onIOException(err);
        }
      catch (NotLoggedInException err)
        {
        commit.setError(err);
        // The error is recorded first so a later pass finishes this commit; the rethrow ends this
        // pass, and processQueue swallows it.
        throw err;
        }
      catch(ElementException err)
        {
        commit.setError(err);
        }
      
      return(true);
      }
    else
      {
      return(false);
      }
    }

  public void enqueueAndWait(AbstractTransaction trans) throws InterruptedException
    {
    waitForQueue();
    enqueue(trans);
    }

  public void waitForQueue() throws InterruptedException
    {
    waitUntilBelow(100);
    }

  /**
   * Polls every 50 ms; for example, waitForQueue with 101 transactions counted blocks until the
   * count drops to 100.
   */
  public void waitUntilBelow(int thresh) throws InterruptedException
    {
    while(pendingCount() > thresh)
      {
      Thread.sleep(50);
      }
    }

  public void enqueue(AbstractTransaction trans)
    {
    assert trans != null;
    
    ErrorReporter.getLogger().info("Queued new transaction "+trans);
    
    synchronized(incoming)
      {
      incoming.addLast(trans);
      }
    
    wake();
    }
  
  /**
   * Clearing idle under the same lock the loop checks means a wake cannot be lost between the loop
   * deciding to sleep and its wait.
   */
  public synchronized void wake()
    {
    notifyAll();
    idle = false;
    }
  
  public void onApproved(ElementRequest request)
    {
    assert request.hasResult();
    
    approvalQueue.addApproved(request);
    
    wake();
    }
  
  private boolean isIdle()
    {
    if (incoming.isEmpty() && pendingStore.isEmpty() && commit == null)
      {
      return true;
      }
    else
      {
      return false;
      }
    }
  
  public void onUserLogin(UserAccount user, GroupElement account)
    {
    approvalQueue.addRunnable(new UserSwitchTask(this,user));
    wake();
    }
  
  public void onLogout(UserSession identity)
    {
    approvalQueue.addRunnable(new LogoutTask(this,identity));
    wake();
    }
  
  /**
   * Blocks until the callback in flight has an outcome, then drops that transaction from the
   * pending store; on an I/O error the transaction stays queued.
   */
  void abandonCommit()
    {
    if (commit == null) return;
    
    try
      {
      commit.clear();
      pendingStore.dequeue();
      }
    catch(InterruptedException err)
      {
      Thread.currentThread().interrupt();
      }
    catch (IOException err1)
      {
      // ignored and left on the queue
      }
    finally
      {
      commit = null;
      }
    }
  
  public void forwardStamps(ElementKey key, ElementStampTupel[] elements, boolean ignoreOutdated)
    {
    stampStore.updateStamps(key,elements,ignoreOutdated);
    }

  /**
   * Woken by wake and by the loop's notifyAll before each sleep.
   */
  public synchronized void awaitIdle() throws InterruptedException
    {
    while(!isIdle()) wait();
    }
  
  public static boolean isMonitorThread()
    {
    return "TP Monitor".equals(Thread.currentThread().getName());
    }
  
  /**
   * Counts both transactions not yet executed and those executed but not yet committed; the store
   * part is 0 before run creates it.
   */
  public int pendingCount()
    {
    return 
      incoming.size() + (pendingStore == null ? 0 : pendingStore.getSize());
    }

  public void onApprovalFailure(ElementRequest request)
    {
    approvalQueue.addRetry(request);
    wake();
    }
  
  public void runLater(Runnable run)
    {
    approvalQueue.addRunnable(run);
    wake();
    }

  public void notifyListeners()
    {
    for(Iterator i = listeners.iterator(); i.hasNext();)
      {
      EventListener listener = (EventListener) i.next();
      
      listener.onChange();
      }
    }

  public void shutdown(ApplicationRuntimeException err)
    {
    wake();
    }

  /**
   * Shows the running transaction's name if it has one; otherwise null when nothing is pending, or
   * the failure and pending counts.
   */
  public String getStatus()
    {
    AbstractTransaction trans = current;
    
    String status = trans == null ? null : trans.getName();
    
    if (status == null)
      {
      int pending = pendingCount();
      
      if (pending == 0)
        {
        return null;
        }
      else
        {
        return Messages.format("StatusFacade.trans.pending2",failures,pending);
        }
      }
    else
      {
      return status;
      }
    }
  }
