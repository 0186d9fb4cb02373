package app.net.address;

import com.lanladex.common.data.SimpleAddress;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * An outgoing message queued for sending, with priority, creation time, destination and delivery
 * flags.
 */
public interface Envelope {
  int getPriority();
  long getCreationTime();
  /**
   * Tells whether toBytes may still be called.
   */
  boolean hasPayload();
  Address getDestination();
  void toBytes(ByteBuffer byteBuffer);
  boolean isReliable();
  boolean isSendable();
  boolean isRetryable();
  /**
   * Sends the buffer over the channel to the given next hop.
   */
  int sendVia(DatagramChannel udpChannel, ByteBuffer byteBuffer, SimpleAddress nextHopAddress) throws IOException;
}
