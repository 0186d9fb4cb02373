/*
 * Callback receiving a PublicHeaderBlock element reference, plus error handling.
 */
package search.api;

import client.ErrorListener;
import app.publicdata.PublicHeaderBlock;

public interface ElementRefListener extends ErrorListener {
    public void onElementRef(PublicHeaderBlock publicHeaderBlock);
}
