/*
 * Callback receiving a SevenElementBundle revision, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.sync.packets.SevenElementBundle;

public interface RevisionListener extends ErrorListener {
    public void onRevision(SevenElementBundle elementBundle);
}
