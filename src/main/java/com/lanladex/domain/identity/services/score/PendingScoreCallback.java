/*
 * Receives the outcome of one score submission made by ScoreManager and keeps the submitter, user
 * snapshot and both signatures needed to send it again. On an I/O failure it schedules a
 * RetrySubmitTask that resends the same data with this object as listener, so each further I/O
 * failure schedules another attempt, with no limit on attempts. A remote error is only reported
 * and ends the attempts; success needs no action.
 */
package com.lanladex.domain.identity.services.score;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import app.logging.ErrorReporter;
import app.scheduling.Scheduler;

import java.io.IOException;

/**

   PendingScoreCallback is needed to relay message contents between scoring server connection events.

*/

class PendingScoreCallback implements ScoreSubmitListener
{
    final ScoreManager scores;
    private final ScoreSubmitter submitter;
    private final UserScores userScores;
    private final AbstractSignedMessage signature;
    private final AbstractSignedMessage localSignature;

    /**
     * All data is captured once, so every retry resends exactly the snapshot and signatures of the
     * first attempt.
     */
    PendingScoreCallback(ScoreManager scores,
                         ScoreSubmitter submitter,
                         UserScores userScores,
                         AbstractSignedMessage signature,
                         AbstractSignedMessage localSignature)
    {
        this.scores = scores;
        this.submitter = submitter;
        this.userScores = userScores;
        this.signature = signature;
        this.localSignature = localSignature;
    }

    public void onSubmitted()
    {
    }

    /**
     * Passes itself as both the callback and the listener of the retry, which is what lets a
     * failed retry land here again and schedule the next one.
     */
    public void onIOException(IOException exception)
    {
        // we had a connection problem, but we should still try again later.
        Runnable task = new RetrySubmitTask(this,
                                            submitter,
                                            this,
                                            userScores,
                                            signature,
                                            localSignature);
        // Delay is 30000 in the scheduler's units, the same units in which ScoreManager's cycle is
        // 180000.
        Scheduler.schedulePatient(30000L, task);
    }

    public void onRemoteException(RemoteException exception)
    {
        // No retry here: the error is handed to the reporter and the snapshot is not sent again.
        ErrorReporter.reportError(exception);
    }
}
