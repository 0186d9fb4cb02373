/*
 * Builds a FileInsertTransaction on a worker thread and hands the outcome back to a waiting
 * caller. run records the result or the failure by kind, then marks the task finished and wakes
 * the transaction monitor. getResult waits on that same monitor until isDone is true, then returns
 * the result or rethrows the recorded failure.
 */
package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.exception.CacheFullException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import resource.Resource;
import services.ServiceLocator;
import transaction.FileInsertTransaction;
import transaction3.Completable;
import transaction3.TransactionMonitor;

import java.io.IOException;

class AsyncResultTask implements Runnable, Completable {
    private final DefaultTransactionHandler requestContext;
    final ContentUploader manager;
    private TaskAbortedException abortCause;
    private IOException ioError;
    private final Resource file;
    private FileInsertTransaction result;
    private boolean finished;
    private final ProgressListener taskDescription;
    private boolean forceReload;
    private Throwable failure;
    private TransactionMonitor completionWaiter;
    
    public AsyncResultTask(ContentUploader manager, DefaultTransactionHandler requestContext, ProgressListener task, Resource file, boolean forceReload) {
        this.manager = manager;
        this.result = null;
        this.requestContext = requestContext;
        this.taskDescription = task;
        this.file = file;
        this.finished = false;
        this.forceReload = forceReload;
        this.completionWaiter = ServiceLocator.getTransactionMonitor();
    }

    public void run() {
        try {
            // These branches are never taken; they only allow the CacheFullException and
            // InterruptedException catches below.
            if (false) throw (CacheFullException) null;
            if (false) throw (InterruptedException) null;
            this.result = new FileInsertTransaction(this.manager.context, this.requestContext, taskDescription, 
                    file.getName(), file, forceReload);
        } catch (TaskAbortedException ex) {
            abortCause = ex;
        } catch (IOException ex) {
            ioError = ex;
        } catch (RuntimeException ex) {
            failure = ex;
            // RuntimeException and Error are kept for getResult and also rethrown, so the worker
            // thread sees them too.
            throw ex;
        } catch (Error ex) {
            failure = ex;
            throw ex;
        } catch (CacheFullException ex) {
            // A full cache reaches the caller as an IOException whose cause is the
            // CacheFullException.
            ioError = (IOException) new IOException().initCause(ex);
        } catch (InterruptedException ex) {
            failure = ex;
            // This restores the worker's interrupt flag; getResult then finds no result, abort or
            // IO cause and falls through to its last check.
            Thread.currentThread().interrupt();
        } finally {
            // finished is set before wake on every exit path, so a woken waiter checking isDone
            // sees it.
            this.finished = true;
            completionWaiter.wake();
        }
    }

    public FileInsertTransaction getResult() throws TaskAbortedException, IOException {
        try {
            completionWaiter.processUntil(this);
        } catch (InterruptedException e) {
            // an interrupted wait aborts the task
            Thread.currentThread().interrupt();
            throw new TaskAbortedException(e);
        }
        
        if (result != null) {
            return result;
        }

        if (abortCause != null)
            throw abortCause;
        if (ioError != null)
            throw ioError;
        // With nothing recorded, a running application means an unexpected failure; during
        // shutdown it counts as an abort.
        if (ApplicationManager.getInstance().isRunning())
            throw new RuntimeException("Failed, " + finished, failure); //$NON-NLS-1$
        else
            throw new TaskAbortedException();
    }

    @Override
    public String toString() {
        return taskDescription.toString();
    }

    public boolean isDone() {
        return finished;
    }
}
