/*
 * A download or upload job that finishes in a single step, whose result sits in a ResponseFuture.
 * start runs init and then the subclass's run. The outcome arrives through callbacks: finish,
 * onIOException or onRemoteException. Each callback holds the job's monitor and calls notifyAll,
 * which wakes execute while it waits in a loop. Progress is all-or-nothing: it reads 0 until the
 * future is done, then 100, or the chunk's full size in bytes.
 */
package app.quickjob;

import app.job.AbstractJob2;
import app.job.JobStatus2;
import app.logging.ErrorReporter;
import app.scheduling.Scheduler;
import services.ServiceLocator;
import chunk.PlainChunk;
import client.ErrorListener;
import client.ResponseFuture;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.content.remote.contentserver.ContentNotFoundException;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import java.io.IOException;

public abstract class QuickJob extends AbstractJob2 implements ErrorListener, JobStatus2, Runnable {    
    /**
     * Set by onIOException. Once set, execute stops waiting and rethrows it, wrapped.
     */
    private IOException ioError;
  
    private ResponseFuture state;
    
    private long time;
    
    public QuickJob(PlainChunk chunk, KeyKey key, long time) {
        super(chunk, key);
        this.time = time;
        state = new ResponseFuture();
    }
    
    public void start() {
        init();
        run();
    }

    public synchronized void onIOException(IOException ioe) {
        this.ioError = ioe;
        
        /* schedule this job to run again in 30 seconds */        
        Scheduler.schedulePatient(30000L, this);
        
        notifyAll();
    }

    public synchronized void onRemoteException(RemoteException re) {
        handleRemoteError(re);
        notifyAll();

        // A null message is reported too. Only messages beginning with "Data empty" are left out.
        if (re.getMessage() == null || !re.getMessage().startsWith("Data empty")) {
            // The first key is appended only when the key array is non-null and non-empty.
            ErrorReporter.reportErrorWithComment("Jalbenia: " + toString() + (getKeys() == null || getKeys().length <= 0 ? "" : getKeys()[0]), re);
        }
    }

    /**
     * Completing the future with a null result makes isDone true, so hasEnded, getProgress and
     * getBytesDone change at once.
     */
    public synchronized void finish() {
        /* set result to null and complete the future */
        state.setResult(null);
        notifyAll();
        dispose();
    }

    protected void handleRemoteError(RemoteException re) {
        state.onRemoteException(re);
        
        // When the chunk's content is missing on the server, the transaction helper processes its
        // keys against the chunk's hash. Being logged out skips this without an error.
        if (re.getCause() instanceof ContentNotFoundException) {
            try {
                ServiceLocator.getCore().getTransactionHelper().processKeys(((PlainChunk)getReference()).getHashKey(), getKeys());
            } catch (NotLoggedInException nlie) {
                // ignore
            }
        }
        
        dispose();
    }

    //-------------------- JobStatus implementation --------------------

    @Override
    public void stop(EReasonNotRunning reason) {
        // this is a quick job
    }
    
    @Override
    public void setPosition(long time) {
        this.time = time;
    }
    
    @Override
    public int getProgress() {
        return state.isDone() ? 100 : 0;
    }

    @Override
    public long getBytesDone() {
        return state.isDone() ? ((PlainChunk)getReference()).getSize() : 0L;
    }

    public EJobState getState() {
        // Done and successful gives FINISHED, done and unsuccessful gives FAILED, and anything not
        // yet done is RESTING.
        return state.isDone() ? state.isSuccessful() ? EJobState.FINISHED : EJobState.FAILED : EJobState.RESTING;
    }
    
    public boolean hasEnded() {
        return state.isDone();
    }
    
    /**
     * True until the future is done, which includes before start has been called.
     */
    public boolean isRunning() {
        return !hasEnded();
    }
    
    @Override
    public JobStatus2 getStatus() {
        return this;
    }

    @Override
    public synchronized void execute(ProgressListener listener) throws FeedbackException, InterruptedException {
        try {
            // wait until valid content
            long acc = 0L;
            // wait releases the monitor, so the synchronized callbacks can run. Because
            // getBytesDone jumps from 0 to the chunk size, a 4096-byte chunk reports one delta of
            // 4096 and nothing after that.
            while (ioError == null && !state.isDone()) {
                wait();
                
                long curr = getBytesDone();
                listener.onProgressBytes(curr - acc);
                acc = curr;
            }
            
            if (ioError != null) {
                throw ioError;
            } else {
                // The future's outcome is taken here. A remote or IO failure is wrapped in a
                // FeedbackException with the same could-not-download message.
                state.waitFor(0);
            }
        } catch (com.lanladex.common.rmi.exception.RemoteException re) {
            throw new FeedbackException(Messages.format("Error.JalbeNia.CouldNotDownload", getName()), re, false);
        } catch (IOException ioe) {
            throw new FeedbackException(Messages.format("Error.JalbeNia.CouldNotDownload", getName()), ioe, false);
        }
    }
    
    public boolean isHidden() {
        return false;
    }
    
    public FeedbackException getError() {
        // Each call builds a new FeedbackException. It returns null while the future holds no
        // problem.
        Exception error = state.getProblem();
        return error == null ? null : new FeedbackException(error);
    }
    
    @Override
    public String getType() {
        // This returns display text rather than a type: the error message or the completed text
        // once ended, and the on-queue text before that.
        if (hasEnded()) {
            FeedbackException error = getError();
            return error == null ? Messages.getString("JalbeNia.Completed") : error.getMessage();
        }
        return Messages.getString("JalbeNia.OnQueue");
    }
}
