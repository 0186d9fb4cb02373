/*
 * Callback receiving a TreeRoot quota result, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.index.TreeRoot;

public interface QuotaListener extends ErrorListener {
    public void onQuota(TreeRoot indexRoot);
}
