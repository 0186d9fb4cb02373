/*
 * Sends one user's scores with two signatures; the listener receives the outcome.
 */
package com.lanladex.domain.identity.services.score;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;

public interface ScoreSubmitter
{
    void submit(ScoreSubmitListener scores, UserScores userScores, AbstractSignedMessage signature,
                AbstractSignedMessage localSignature);
}
