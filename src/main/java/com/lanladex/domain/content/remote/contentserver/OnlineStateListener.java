package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

/**
 * Reply listener for sendKeyRequest.
 */
public interface OnlineStateListener extends ErrorListener {

    /**
     * @param found The reported state.
     */
    void setOnline(boolean found);

}
