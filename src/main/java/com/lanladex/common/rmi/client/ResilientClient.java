/*
 * A RemoteClient that mirrors connection health into its own ConnectionStatus. A completed batch
 * marks it online, a connection error marks it offline with that error, and markOffline hints
 * offline from outside.
 */
package com.lanladex.common.rmi.client;

import com.lanladex.common.exception.CouldNotConnectException;

import java.io.IOException;

public abstract class ResilientClient extends RemoteClient {

  private ConnectionStatus connectionStatus;

  public ResilientClient(String channelName) {
    super(channelName);
    connectionStatus = new ConnectionStatus();
  }

  public void markOffline() {
    connectionStatus.hintOffline();
  }

  @Override
  protected void processBatch() throws IOException {
    super.processBatch();
    // Reached only if super.processBatch did not throw, so only a successful batch clears the
    // offline state.
    connectionStatus.clearOffline();
  }

  @Override
  protected void onConnectionError(IOException e) {
    super.onConnectionError(e);
    connectionStatus.setOffline(new CouldNotConnectException(e));
  }

  public ConnectionStatus getConnectionStatus() {
    return connectionStatus;
  }

}
