/*
 * Callback receiving an IndexNode size result, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import storage.index.IndexNode;

public interface SizeListener extends ErrorListener {
    public void onSize(IndexNode indexNode);
}
