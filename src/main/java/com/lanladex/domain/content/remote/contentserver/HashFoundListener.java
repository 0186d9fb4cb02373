/*
 * Callback handed an UploadsMessage when a hash is found, plus error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import app.protocol.messages3.UploadsMessage;

public interface HashFoundListener extends ErrorListener {

    void onHashFound(UploadsMessage urlMessage);

}
