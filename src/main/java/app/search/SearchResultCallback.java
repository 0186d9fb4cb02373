/*
 * Callback receiving a search result descriptor, with errors reported through ErrorListener.
 */
package app.search;

import client.ErrorListener;
import metadata.RootDescriptor;

public interface SearchResultCallback extends ErrorListener {

    void onSearchResult(RootDescriptor result);

}
