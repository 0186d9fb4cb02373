package com.lanladex.domain.identity.services.score;

import client.ErrorListener;

/**
   receives the outcome of a score submission.
*/

public interface ScoreSubmitListener extends ErrorListener
{
    /**
    called when the scores were submitted.
    */

    void onSubmitted();
}
