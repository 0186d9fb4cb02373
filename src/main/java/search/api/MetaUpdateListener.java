/*
 * Callback receiving an updated PageBlock, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import pages.PageBlock;

public interface MetaUpdateListener extends ErrorListener {
    public void onMetaUpdate(PageBlock pathsFound);
}
