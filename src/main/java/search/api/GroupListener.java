/*
 * Callback receiving a group RootDescriptor, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import metadata.RootDescriptor;

public interface GroupListener extends ErrorListener {
    public void onGroup(RootDescriptor rootDescriptor);

}
