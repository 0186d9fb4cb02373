/*
 * Receives raw bytes; ContentServerClient passes it with hash requests.
 */
package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

public interface ChunkListener extends ErrorListener {

    void onBytes(byte[] bytes);
}
