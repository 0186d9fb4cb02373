/*
 * Callback with a single onRetry event plus inherited error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

public interface RetryListener extends ErrorListener {

    void onRetry();

}
