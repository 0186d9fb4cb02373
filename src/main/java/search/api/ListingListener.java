/*
 * Callback receiving a listing RootDescriptor, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import metadata.RootDescriptor;

public abstract interface ListingListener extends ErrorListener {
    public void onListing(RootDescriptor rootDescriptor);
}
