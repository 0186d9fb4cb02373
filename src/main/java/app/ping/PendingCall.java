/*
 * Holds one outstanding request: its owner, monotonic send and reply timestamps, and the reply,
 * which stays null until a reply arrives.
 */
package app.ping;

import relay.PingMessage;

import com.lanladex.common.tools.MonotonicClock;

class PendingCall {
    long startTime;
    long responseTime;

    PingMessage response;

    final RequestSender owner;

    PendingCall(RequestSender owner) {
        this.owner = owner;

        this.startTime = MonotonicClock.elapsedMillis();
        this.responseTime = MonotonicClock.elapsedMillis();
    }
}
