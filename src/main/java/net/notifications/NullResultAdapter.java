/*
 * Completes a ResponseFuture with a null result when either a cleared notification or a heartbeat
 * arrives.
 */
package net.notifications;

import client.ResponseFuture;

import app.notifications.HeartbeatCallback;
import app.notifications.NotificationsClearedCallback;

public class NullResultAdapter extends ResponseFuture implements
        NotificationsClearedCallback, HeartbeatCallback {

    public void onCleared() {
        super.setResult(null);
    }

    public void onHeartbeat() {
        super.setResult(null);
    }
}
