/*
 * Callback signalling that notifications were cleared, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;

public interface NotificationsClearedCallback extends ErrorListener {

    void onCleared();
}
