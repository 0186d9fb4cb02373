/*
 * Callback receiving a tag Bundle, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.model.Bundle;

public interface TagListener extends ErrorListener {
    public void onTag(Bundle bundle);
}
