package com.lanladex.domain.content.remote.contentserver;

/**
 * Adds an argument-free error signal to the inherited error callback.
 */
public interface ErrorNotificationListener extends client.ErrorListener {

    /**
     * Notifies when an error has occurred
     */
    void onError();

}
