/*
 * Callback with a single onFinished event plus inherited error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

public interface FinishListener extends ErrorListener {

    void onFinished();
}
