/*
 * Callback receiving an owner RootDescriptor, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import metadata.RootDescriptor;

public interface OwnerListener extends ErrorListener {
    public void onOwner(RootDescriptor rootDescriptor);
}
