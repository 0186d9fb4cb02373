/*
 * Receives the smoothed ping success rate and average latency in milliseconds.
 */
package app.ping;

public interface PingListener {
    public void onPingStatus(double successRate, int averageLatencyMs);
}
