/*
 * Callback receiving a time Snapshot, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.records.Snapshot;

public interface TimeListener extends ErrorListener {
    public void onTime(Snapshot timeSnapshot);
}
