package app.ping;

import relay.ConnectionRequestMessage;

import com.lanladex.common.data.SimpleAddress;

/**
 * Notified of each connection request message that is sent.
 */
public interface OutgoingListener {

    /**
     * target is the relay if one was set, otherwise the pong target.
     */
    public void onOutgoing(SimpleAddress target, ConnectionRequestMessage msg);
}
