/*
 * Callback receiving a tagged Bundle, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import app.model.Bundle;

public interface TaggedListener extends ErrorListener {
    public void onTagged(Bundle bundle);
}
