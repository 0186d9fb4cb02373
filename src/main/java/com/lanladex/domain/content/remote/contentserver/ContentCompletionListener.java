/*
 * Callback with a single onConnected event plus the inherited error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

public interface ContentCompletionListener extends ErrorListener {

    void onConnected();

}
