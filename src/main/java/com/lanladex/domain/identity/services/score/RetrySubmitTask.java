/*
 * Runnable scheduled by PendingScoreCallback after a connection failure; when run it calls submit
 * on the stored submitter with the stored listener, snapshot and signatures. The outcome goes to
 * that listener, which in the callback's case may schedule another RetrySubmitTask.
 */
package com.lanladex.domain.identity.services.score;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;

/**

   RetrySubmitTask resubmits score to the scoring server after a connection failure.

*/

class RetrySubmitTask implements Runnable
{
    final PendingScoreCallback callback;
    private final ScoreSubmitter submitter;
    private final ScoreSubmitListener scores;
    private final UserScores userScores;
    private final AbstractSignedMessage signature;
    private final AbstractSignedMessage localSignature;


    RetrySubmitTask(PendingScoreCallback callback,
                    ScoreSubmitter submitter,
                    ScoreSubmitListener scores,
                    UserScores userScores,
                    AbstractSignedMessage signature,
                    AbstractSignedMessage localSignature)
    {
        this.callback = callback;
        this.submitter = submitter;
        this.scores = scores;
        this.userScores = userScores;
        this.signature = signature;
        this.localSignature = localSignature;
    }

    public void run()
    {
        // Reuses the submitter from the failed attempt rather than creating a new one.
        submitter.submit(scores, userScores, signature, localSignature);
    }
}
