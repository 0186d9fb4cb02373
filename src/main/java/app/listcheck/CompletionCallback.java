/*
 * Callback for requestKeyPair; adds onComplete to the methods inherited from ErrorListener.
 */
package app.listcheck;

import client.ErrorListener;

public interface CompletionCallback extends ErrorListener {

    void onComplete();
    
}
