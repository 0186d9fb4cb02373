/*
 * Callback receiving a finished search's descriptor, with errors reported through ErrorListener.
 */
package app.search;

import client.ErrorListener;
import metadata.RootDescriptor;

public interface SearchAnswerCallback extends ErrorListener {
    void onSearchFinished(RootDescriptor result);
}
