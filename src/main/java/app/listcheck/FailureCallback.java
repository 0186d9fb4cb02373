/*
 * Callback for requestWithStatus; adds onFailure to the methods inherited from ErrorListener.
 */
package app.listcheck;

import client.ErrorListener;

public interface FailureCallback extends ErrorListener {

    void onFailure();

}
