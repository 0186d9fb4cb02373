/*
 * Callback receiving an ACL EntryBatch, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.wire.EntryBatch;

public interface AclListener extends ErrorListener {
    public void onAcl(EntryBatch aclBatch);
}
