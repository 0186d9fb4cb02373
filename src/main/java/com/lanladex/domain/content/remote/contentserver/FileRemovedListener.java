package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import app.upload.KeyOffsetList;

/**
 * Receives the keys that were removed, or an error.
 */
public interface FileRemovedListener extends ErrorListener {

    /**
     * @param keyList The keys that were removed.
     */
    void onFileRemoved(KeyOffsetList keyList);

}
