package app.job;

import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.content.remote.queue.EJobState;

/**
 * Status of a job. AbstractJob2.addCallback synchronizes on this object.
 */
public interface JobStatus2
{
   boolean hasEnded();

   boolean isRunning();

   boolean isHidden();

   EJobState getState();

   /**
    * Gets the exception that occurred during execution, if any.
    * 
    * @return the exception that occurred or <code>null</code>
    */
   FeedbackException getError();
}
