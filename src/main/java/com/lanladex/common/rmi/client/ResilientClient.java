package com.lanladex.common.rmi.client;

import com.lanladex.common.exception.CouldNotConnectException;

import java.io.IOException;

/**
 * Feeds batch results into a ConnectionStatus. A processed batch means online; a connection error
 * means offline with a 30 s back-off.
 */
public abstract class ResilientClient extends RemoteClient {

  private ConnectionStatus connection3;

  public ResilientClient(String channelName) {
    super(channelName);
    connection3 = new ConnectionStatus();
  }

  public void markOffline() {
    connection3.hintOffline();
  }

  @Override
  protected void processBatch() throws IOException {
    super.processBatch();
    connection3.clearOffline();
  }

  @Override
  protected void onConnectionError(IOException e) {
    super.onConnectionError(e);
    connection3.setOffline(new CouldNotConnectException(e));
  }

  public ConnectionStatus getConnectionStatus() {
    return connection3;
  }

}
