/*
 * Callback signalling a ready sink; ContentServerClient write requests use it.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

public interface DataSinkListener extends ErrorListener {

    void onSinkReady();

}
