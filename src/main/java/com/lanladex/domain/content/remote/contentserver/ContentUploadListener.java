package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import app.upload.KeyOffsetList;

/**
 * Receives the keys added by an upload, or an error.
 */
public interface ContentUploadListener extends ErrorListener {

    /**
     * @param keyList The keys that were added.
     */
    void onFileAdded(KeyOffsetList keyList);

}
