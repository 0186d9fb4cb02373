/*
 * Callback receiving a PageBlock of metadata, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import pages.PageBlock;

public interface MetaListener extends ErrorListener {
    public void onMeta(PageBlock pageBlock);
}
