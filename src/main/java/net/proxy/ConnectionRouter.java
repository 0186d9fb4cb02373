/*
 * Sends a message through the network session when it is online and verbose mode is off. Otherwise
 * it sends through a Dispatcher built once from the session's dispatcher and transport, and tells
 * the callback about that dispatcher before sending. When that path is unavailable too, it throws
 * NotConnectedToNetworkException.
 */
package net.proxy;

import app.net.address.Address;
import app.net.settings.TransferSettings;
import app.session2.NetworkSession;
import com.lanladex.common.addresses.ServerInfoManager;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import lombok.SneakyThrows;
import protocol.codec.Message;

/**
 * Routes messages either through the network session or through the
 * offline dispatcher.
 */
public class ConnectionRouter {

    TransferSettings settings;

    private Dispatcher offlinePath;
    
	NetworkSession network;

	ServerInfoManager addressBook;
	
    public ConnectionRouter(NetworkSession network, TransferSettings settings) {
        this.settings = settings;
        this.network = network;
        // Built once per router and reused for every offline route.
        this.offlinePath = new Dispatcher(network.getDispatcher(), network.getTransport());
        
        this.addressBook = ServerInfoManager.getInstance();
    }

    /**
     * Lets the checked NotConnectedToNetworkException escape without a throws clause.
     */
    @SneakyThrows
    public void route(Address to, ChannelCallback callback, Message msg) {
        // Verbose mode forces the dispatcher path even while online.
        if (network.isOnline() && !settings.isVerbose()) {
            network.send(to, msg, true);
            return;
        } else {
            if (offlinePath.isAvailable()) {
                // A null callback is allowed and simply skipped.
                if (callback != null) {
                    callback.onChannel(offlinePath);
                }
                offlinePath.send(to, msg);
                return;
            } else {
                throw new NotConnectedToNetworkException();
            }
        }
    }
}
