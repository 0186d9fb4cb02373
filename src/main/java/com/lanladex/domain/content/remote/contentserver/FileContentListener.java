/*
 * Callback with a single onContentReady event plus inherited error reporting.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

public interface FileContentListener extends ErrorListener {

    void onContentReady();

}
