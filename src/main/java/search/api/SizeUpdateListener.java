/*
 * Callback receiving an updated IndexNode size, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import storage.index.IndexNode;

public interface SizeUpdateListener extends ErrorListener {
    public void onSizeUpdate(IndexNode element);
}
