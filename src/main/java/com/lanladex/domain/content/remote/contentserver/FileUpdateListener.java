package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import app.upload.KeyOffsetList;

/**
 * Listener informed upon content updates and errors
 */
public interface FileUpdateListener extends ErrorListener {

    /**
     * The finished flag is passed alongside the keys of each update.
     */
    void onFileUpdated(KeyOffsetList keyList, boolean finished);

}
