/*
 * Carries one outgoing message with its destination, priority and reliability flag, and stamps its
 * creation time from a monotonic clock when built.
 */
package app.net.address;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.MonotonicClock;
import protocol.codec.Message;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class DatagramEnvelope implements Envelope {
  private int priority;
  private Address destination;
  private Message payload;
  private boolean reliable;
  private long time;

  public DatagramEnvelope(int priority, boolean reliable, Address addressHandler, Message payload) {
    this.priority = priority;
    this.reliable = reliable;
    this.payload = payload;
    this.destination = addressHandler;
    this.time = MonotonicClock.elapsedMillis();
  }

  public int getPriority() {
    return priority;
  }

  public long getCreationTime() {
    return time;
  }

  public boolean hasPayload() {
    return payload != null;
  }

  /**
   * Once this runs, hasPayload returns false and toString shows a null payload, so the envelope's
   * bytes can be produced only once.
   */
  public void toBytes(ByteBuffer dest) {
    payload.toBytes(dest);
    payload = null; // the payload is written only once
  }

  public Address getDestination() {
    return destination;
  }

  public boolean isReliable() {
    return reliable;
  }

  public boolean isSendable() {
    return true;
  }

  @Override
  public String toString() {
    return "Envelope wrapping " + payload + ", dest: " + destination;
  }

  public boolean isRetryable() {
    return true;
  }

  /**
   * Returns what DatagramChannel.send reports: every remaining byte of the buffer, or zero when a
   * non-blocking channel has no room for the datagram.
   */
  public int sendVia(DatagramChannel channel, ByteBuffer byteBuffer, SimpleAddress addr) throws IOException {
    return channel.send(byteBuffer, addr.getSocketAddress());
  }
}
