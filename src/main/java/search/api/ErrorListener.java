/*
 * Extends the client error callback with an error carrying a RootDescriptor.
 */
package search.api;

import metadata.RootDescriptor;

public abstract interface ErrorListener extends client.ErrorListener {
    public void onError(RootDescriptor rootDescriptor);
}
