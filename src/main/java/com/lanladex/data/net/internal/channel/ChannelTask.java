package com.lanladex.data.net.internal.channel;

/**
 * Triggers a recheck on the analysis thread.
 * 
 */
class ChannelTask implements Runnable {
  /**
   * Each run asks this thread for one recheck and does nothing else.
   */
  final ConnectionAnalysisThread channel;

  ChannelTask(ConnectionAnalysisThread channel) {
    this.channel = channel;
  }

  @Override
public void run() {
    channel.scheduleRecheck();
  }

}
