/*
 * Sends three kinds of list-check requests to the LISTCHECK frontend service, using the connection
 * and protocolFactory inherited from AbstractClient. Each request method wraps its arguments in
 * one packet and passes that packet, the server type and the caller's callback to connection.send.
 * The callback type differs per method (ResultCallback, FailureCallback or CompletionCallback),
 * and each of them extends ErrorListener.
 */
package app.listcheck;

import app.protocol.packets.FragmentTuplePacket;
import app.protocol.packets.HashKeyPairPacket;
import app.protocol.packets.HashKeyShortsPacket;
import app.protocol.packets.PacketDecoder;

import app.net.address.SimpleAddress;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.data.HashKey;

import client.AbstractClient;

import fragments.FragmentInfo;

public class ListCheckRequester extends AbstractClient implements HandlerState {
    
    public ListCheckRequester() {
        // The no-argument form is the same as asking for no proxy.
        this(false);
    }
      
    public ListCheckRequester(boolean useProxy) {
        // Replies are decoded by a new PacketDecoder, and the second AbstractClient argument is
        // passed as null.
        super(new PacketDecoder(), null, useProxy);
    }
        
    @Override
    public EServerType getServerType() {
        return EServerType.LISTCHECK;
    }

    @Override
    public EServiceType getServiceType() {
        return EServiceType.FRONTEND;
    }
    
    public void requestShortList(ResultCallback callback, HashKey key, short[] shortList) {
           HashKeyShortsPacket input = new HashKeyShortsPacket(key, shortList);
           // The target comes from getServerType(), so a subclass that overrides it redirects all
           // three requests.
           connection.send(protocolFactory, getServerType(), input, callback);
    }
    
    public void requestWithStatus(FailureCallback callback, HashKey key, short code, FragmentInfo mask,
            SimpleAddress queryServer) {
        FragmentTuplePacket packet = new FragmentTuplePacket(key, code, mask, queryServer);
        connection.send(protocolFactory, getServerType(), packet, callback);
    }
    
    public void requestKeyPair(CompletionCallback callback, HashKey key1, HashKey key2) {
        HashKeyPairPacket packet = new HashKeyPairPacket(key1, key2);
        connection.send(protocolFactory, getServerType(), packet, callback);
    }

}
