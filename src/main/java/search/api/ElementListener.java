/*
 * Callback receiving PublicStats for an element, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.publicdata.PublicStats;

public interface ElementListener extends ErrorListener {
    public void onElement(PublicStats publicStats);
}
