/*
 * Callback for a heartbeat signal, with errors reported through ErrorListener.
 */
package app.notifications;

import client.ErrorListener;

public interface HeartbeatCallback extends ErrorListener {

    void onHeartbeat();
}
