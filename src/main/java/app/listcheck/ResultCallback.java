/*
 * Callback for requestShortList; adds onResult to the methods inherited from ErrorListener.
 */
package app.listcheck;

import client.ErrorListener;

public interface ResultCallback extends ErrorListener {
    
    void onResult();

}
