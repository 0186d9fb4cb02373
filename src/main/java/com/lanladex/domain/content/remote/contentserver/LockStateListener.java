package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

/**
 * Reply listener for sendFileRequest.
 */
public interface LockStateListener extends ErrorListener {

    /**
     * @param locked The reported lock state.
     */
    void setLocked(boolean locked);

}
