/*
 * Callback with a single onShutdown event plus inherited error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

public interface ShutdownListener extends ErrorListener {

    void onShutdown();

}
