/*
 * Holds the state of one transaction check. The constructor creates a DependentTask over the given
 * targets, and execute starts it with a TransactionStartHandler that later fills readSet, writeSet
 * and keyCache. Once canCommit reports completion, createResult packages all of them into a
 * TransactionCache.
 */
package app.transaction3;

import app.cache3.TransactionCache;
import app.transaction.DependentTask;
import app.transaction.MissingTolerantTask;
import app.transaction.MissingTolerantWriter;
import services.ServiceLocator;
import element.cache.TransactionalElementCache;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.InvalidTransactionContextException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionContext
{
  DependentTask checker;
  MissingTolerantTask readSet;
  MissingTolerantWriter writeSet;
  HashMap keyCache;
  TransactionalElementCache elementStore;
  AbstractTransaction owner;
  boolean started;
  
  public TransactionContext(AbstractTransaction owner, ElementKey rootKey, ElementKey[] targets, boolean requestStamps)
  {
    // Targets must be mutable and pairwise distinct; these checks are asserts, so they are
    // enforced only when assertions are enabled.
    for (int i=0; i < targets.length; i++ )
    {
      assert(!targets[i].isImmutable());
      for (int j=i+1; j < targets.length; j++)
        assert !targets[i].equals(targets[j]) : targets[i];
    }
    elementStore = ServiceLocator.getInstance().getTransactionalElementCache();
    checker = new DependentTask(owner, elementStore, rootKey, targets, requestStamps);
    this.owner = owner;
    started=false;
  }
  
  public boolean isStarted()
  {
    return started;
  }
  public void execute(ArrayList replicas) throws InvalidTransactionContextException
  {
    started=true;
    checker.begin(owner,replicas, new TransactionStartHandler(this));
  }
  public boolean canCommit() throws TransactionExecutionException
  {
    // A read or write set that is still null counts as complete, since the start handler creates
    // them only when it has keys for them.
    if (checker.isComplete() 
         && (readSet==null || readSet.isComplete()) 
         && (writeSet==null || writeSet.isComplete()))
      return true;
    else
      return false;
    
  }
  public TransactionCache createResult()
  {
    return new TransactionCache(elementStore, owner, checker.getTargets(), readSet, writeSet, keyCache);
  }
  
}
