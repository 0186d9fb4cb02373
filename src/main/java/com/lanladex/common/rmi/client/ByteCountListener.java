/*
 * Callback interface for reporting counts of bytes sent and received.
 */
package com.lanladex.common.rmi.client;

public interface ByteCountListener {
  void onBytesSent(int numBytes);

  void onBytesReceived(int numBytes);
}
