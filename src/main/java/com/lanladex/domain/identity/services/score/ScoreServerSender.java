/*
 * Client for the frontend service of the scoring server, built on AbstractClient with a
 * ScoreProtocol. submit wraps a user's scores and the two signatures in a SubmitScoresRequest;
 * requestScores asks for scores of one folder, limited by a count, with a GetScoresRequest. Both
 * send through the inherited connection to the SCORING server type and pass the caller's listener
 * with the request as the target for its outcome.
 */
package com.lanladex.domain.identity.services.score;

import client.AbstractClient;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import protocol.GetScoresRequest;
import protocol.ScoreProtocol;
import protocol.SubmitScoresRequest;

public class ScoreServerSender extends AbstractClient implements ScoreSubmitter
{
    public ScoreServerSender(boolean retryEnabled)
    {
        // retryEnabled is handed on unchanged to AbstractClient; ScoreManager always passes true.
        super(new ScoreProtocol(), null, retryEnabled);
    }

    @Override
    public EServerType getServerType()
    {
        return EServerType.SCORING;
    }

    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.FRONTEND;
    }

    public void submit(final ScoreSubmitListener scores, final UserScores userScores,
                       final AbstractSignedMessage signature,
                       final AbstractSignedMessage localSignature)
    {
        SubmitScoresRequest call = new SubmitScoresRequest(userScores, signature, localSignature);
        // The listener goes with the request; this method returns without waiting for the server's
        // answer.
        connection.send(this.protocolFactory, getServerType(), call, scores);
    }

    public void requestScores(ScoreRecipient scores, ElementKey folder, int limit)
    {
        GetScoresRequest call = new GetScoresRequest(folder, limit);
        connection.send(protocolFactory, getServerType(), call, scores);
    }
}
