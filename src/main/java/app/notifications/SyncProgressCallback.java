/*
 * Callback reporting progress as current and max, with errors through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;

public interface SyncProgressCallback extends ErrorListener {

    void onProgress(int current, int max);
}
