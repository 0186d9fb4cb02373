/*
 * Callback receiving a RootDescriptor access result, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import metadata.RootDescriptor;

public abstract interface AccessListener extends ErrorListener {
    public void onAccess(RootDescriptor rootDescriptor);
}
