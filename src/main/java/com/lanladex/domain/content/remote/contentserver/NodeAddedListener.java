/*
 * Callback handed an UploadsMessage on node addition, plus inherited error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import app.protocol.messages3.UploadsMessage;

public interface NodeAddedListener extends ErrorListener {

    void onNodeAdded(UploadsMessage keyList);
}
