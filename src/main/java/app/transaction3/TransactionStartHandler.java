/*
 * Runs once the context's DependentTask has begun and turns what it found into follow-up tasks.
 * The owner's extra keys get cache entries in keyCache and are removed from the visited set. The
 * remaining visited keys other than the targets become a read task, and the skipped keys become a
 * write task; each task is started at once.
 */
package app.transaction3;

import app.transaction.CommitAction;
import app.transaction.MissingTolerantTask;
import app.transaction.MissingTolerantWriter;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.InvalidTransactionContextException;

import java.util.HashMap;
import java.util.Set;

class TransactionStartHandler implements CommitAction
{
  final TransactionContext context;
  TransactionStartHandler(TransactionContext context)
  {
    this.context = context;
  }
  public void execute() throws InvalidTransactionContextException
  {
    Set visited = context.checker.getVisitedKeys();
    ElementKey[] skip = context.owner.getExtraKeys();
    if (skip != null)
    {
      context.keyCache = new HashMap();
      for (int i =0; i < skip.length; i++)
      {
        // A duplicate extra key keeps the first entry created for it.
        if (!context.keyCache.containsKey(skip[i]))
          context.keyCache.put(skip[i], context.elementStore.getOrCreateEntry(context.owner, new KeyKey(context.owner.getKey2(), skip[i]))); 
        if (visited != null) visited.remove(skip[i]);
      }
    }
    // The emptiness check comes before the targets are removed, so a set holding only targets
    // still yields a read task with no keys.
    if (visited != null && !visited.isEmpty())
    {
      for (ElementKey curr:context.checker.getTargetKeys())
        visited.remove(curr);
      context.readSet = new MissingTolerantTask(context.owner, context.elementStore, context.checker.getRootKey(), visited);
      context.readSet.start(context.owner);
    }
    Set skipped = context.checker.getSkippedKeys();
    if (skipped != null && !skipped.isEmpty())
    {
      context.writeSet = new MissingTolerantWriter(context.owner, context.elementStore, context.checker.getRootKey(), skipped);
      context.writeSet.start(context.owner);
    }
    
  }
  
}
