/*
 * Receiver of score results, also taking errors as an ErrorListener;
 * ScoreServerSender.requestScores passes it to the connection as reply target.
 */
package com.lanladex.domain.identity.services.score;

import client.ErrorListener;
import com.lanladex.common.domain.ElementKey;

public interface ScoreRecipient extends ErrorListener
{
    void onScoresChanged(ElementKey[] elementIdArray, ElementKey[] revisionIdArray);
}
