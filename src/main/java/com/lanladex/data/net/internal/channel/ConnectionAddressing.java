/*
 * Keeps the node's current address handler and publishes it on the message bus at construction and
 * on each change made through setAddress. The constructors differ only in the first handler: one
 * built from the configured bind address and local port, or a LocalhostNode placeholder. While the
 * placeholder is held, isConnected is false and matches accepts any address.
 */
package com.lanladex.data.net.internal.channel;

import bus.MessageBus;
import app.net.settings.NetworkTuningSettings;
import app.ping.RequestSender;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.data.net.internal.addressing.AddressHandler;
import com.lanladex.data.net.internal.addressing.GlobalAddressHandler;

import java.net.UnknownHostException;

public class ConnectionAddressing {

    MessageBus connectionContext;
    
    AddressHandler address;
    
    public ConnectionAddressing(MessageBus context, NetworkTuningSettings socket) throws UnknownHostException {
        this(context, new GlobalAddressHandler(new SimpleAddress(socket.getBindAddress(), socket.getLocalPort()), (byte) 0));
    }
    
    public ConnectionAddressing(MessageBus context) {
        this(context, new LocalhostNode());
    }
    
    public ConnectionAddressing(MessageBus connectionContext, AddressHandler address) {
        this.address = address;
        this.connectionContext = connectionContext;
        // Publishing here lets bus listeners see the starting address before any later setAddress
        // call.
        this.connectionContext.publishAddress(address);
    }
    
    public AddressHandler getAddress() {
        return address;
    }
    
    public boolean matches(SimpleAddress ipAddress) {
        if (address instanceof LocalhostNode) { return true; }
        // A real address accepts a peer only when both share a subnet.
        if (address.getLocalAddress().sameSubnet(ipAddress)) {
            return true;
        } else {
            return false;
        }
    }

    public RequestSender getPinger() {
        return connectionContext.getPinger();
    }

    public void setAddress(AddressHandler address) {
        // A null argument throws NullPointerException here; an equal handler is neither stored nor
        // republished.
        if(!address.equals(this.address)) {
            this.address = address;
            connectionContext.publishAddress(address);
        }
    }

    public boolean isConnected() {
        return ! (address instanceof LocalhostNode);
    }
    
}
