/*
 * Callback handed an UploadsMessage on node removal, plus inherited error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import app.protocol.messages3.UploadsMessage;

public interface NodeRemovedListener extends ErrorListener {

    void onNodeRemoved(UploadsMessage keyList);
}
