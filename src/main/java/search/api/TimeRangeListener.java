/*
 * Callback receiving a time-range Snapshot, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.records.Snapshot;

public interface TimeRangeListener extends ErrorListener {
    public void onTimeRange(Snapshot timeSnapshot);
}
