/*
 * Callback receiving a PublicHeaderBlock element batch, plus error handling.
 */
package search.api;

import client.ErrorListener;
import app.publicdata.PublicHeaderBlock;

public interface ElementBatchListener extends ErrorListener {
    public void onElementBatch(PublicHeaderBlock publicHeaderBlock);
}
