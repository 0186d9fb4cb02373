/*
 * Callback receiving NamedEntries when an ACL changes, plus error handling.
 */
package search.api;

import client.ErrorListener;
import app.wire.NamedEntries;

public interface AclChangeListener extends ErrorListener {
    public void onAclChange(NamedEntries namedEntries);
}
