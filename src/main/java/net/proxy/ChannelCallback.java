/*
 * Receives the dispatcher a message takes, just before it is sent.
 */
package net.proxy;

public interface ChannelCallback {

    public void onChannel(Dispatcher dispatcher);

}
