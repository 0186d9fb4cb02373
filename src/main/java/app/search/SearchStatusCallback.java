/*
 * Callback receiving search status as a descriptor, with errors reported through ErrorListener.
 */
package app.search;

import client.ErrorListener;
import metadata.RootDescriptor;

public interface SearchStatusCallback extends ErrorListener {

    void onSearchStatus(RootDescriptor result);
}
