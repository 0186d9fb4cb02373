/*
 * Collects the single outcome of one transaction's commit from whichever thread reports it: a
 * relation message, a general exception or an I/O error. The monitor thread acts on that outcome
 * later. Each reporting method records its value under the object lock, asserts that no outcome
 * was set before, and wakes the monitor. tryFinish is then polled: it returns false until an
 * outcome exists, throws a stored I/O error, and otherwise passes the result or failure to the
 * transaction.
 */
package transaction3;

import app.logging.ErrorReporter;
import app.rpc.command.LinkCallback;
import services.ServiceLocator;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.ElapsedLogger;
import com.lanladex.domain.meta.exception.BadMachineStampException;
import com.lanladex.domain.meta.exception.BadStampsException;
import com.lanladex.domain.meta.exception.ElementAlreadyExistingException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.io.IOException;

public class CommitCallback implements ActionListHolder
  {
  private TransactionMonitor monitor;
  private ElapsedLogger elapsedLogger;
  private AbstractTransaction transaction;
  /**
   * The three outcome fields are volatile because tryFinish reads them without the lock; at most
   * one of them is expected to be set.
   */
  private volatile IdentityRelationMessage result;
  private volatile Exception error;
  private volatile IOException ioError;

  public CommitCallback(TransactionMonitor monitor, AbstractTransaction trans)
    {
    assert trans != null;
    
    this.monitor = monitor;
    transaction = trans;
    elapsedLogger = new ElapsedLogger();
    }

  public synchronized void onLinked(IdentityRelationMessage msg)
    {
    assert result == null && error == null && ioError == null : msg+"\n"+error+"\n"+ioError;
    
    result = msg;
    monitor.wake();
    }

  public void onRemoteException(RemoteException err)
    {
    setError(err);
    }

  public synchronized void setError(Exception err)
    {
    assert result == null && error == null && ioError == null : result+"\n"+error+"\n"+ioError;
    
    error = err;
    monitor.wake();
    }

  public void reportFailure(TransactionExecutionException failure)
    {
    setError(failure);
    }

  public synchronized void onIOException(IOException err)
    {
    assert result == null && error == null && ioError == null : result+"\n"+error+"\n"+ioError;

    ioError = err;
    monitor.wake();
    }

  /**
   * Polls every 50 ms until an outcome arrives, so it blocks for as long as none is reported; a
   * stored I/O error is thrown out of here.
   */
  public void clear() throws IOException, InterruptedException
    {
    while(!tryFinish())
      {
      Thread.sleep(50);
      }
    }
  
  public boolean tryFinish() throws IOException
    {
    Throwable message;

    if (error == null && ioError == null && result == null) return false;

    // An I/O error takes precedence and is rethrown without touching the transaction, leaving the
    // caller to decide whether to retry.
    if (ioError == null)
      {
      if (result != null)
        {
        transaction.onCommitted(result);
        }
      else
        {
        message = error;

        // remote failures carry the actual cause
        if (message instanceof RemoteException && message.getCause() != null)
          {
          message = message.getCause();
          }
        
        // Stamp and existence conflicts go to their handlers first; whatever the exception type,
        // the transaction is then failed with the unwrapped cause.
        if (message instanceof BadStampsException)
          {
          BadStampsException err = (BadStampsException) message;
          
          ErrorReporter.getLogger().warning("Needed hint from missed approval for "+transaction);
          monitor.forwardStamps(transaction.getKey2(), err.getBadElements(),true);
          ServiceLocator.getElementServer().removeOutdated(transaction.getKey2(), err.getBadElements());
          }
        else if (message instanceof ElementAlreadyExistingException)
          {
          ElementAlreadyExistingException err = (ElementAlreadyExistingException) message;
          
          
          ServiceLocator.getInstance().getConflictResolver().handleExisting(err);
          }
        else if (message instanceof BadMachineStampException)
          {
          BadMachineStampException err = (BadMachineStampException) message;
          
          ServiceLocator.getInstance().getConflictResolver().handleBadStamp(err);
          }

        transaction.failWith(message);
        }
      return true;
      }
    else
      {
      throw ioError;
      }
    }
  }
