/*
 * Callback signalling completion with no result, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;

public interface DoneListener extends ErrorListener {
    public void onDone();
}
