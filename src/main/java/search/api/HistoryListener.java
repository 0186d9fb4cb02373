/*
 * Callback receiving a history RootDescriptor, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import metadata.RootDescriptor;

public interface HistoryListener extends ErrorListener {
    public void onHistory(RootDescriptor result);
}
