/*
 * Message type 17 that carries an optional PeerStatus and passes it to a PeerStatusHandler on
 * dispatch. The status is written with its own toBytes after a marker byte of 1. It is read back
 * through the shared ObjectSerializer's serialization manager, so the PeerStatus encoding must be
 * one that manager can decode.
 */
package app.protocol.messages;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import java.nio.ByteBuffer;
import message.ProtocolMessage;
import messages2.PeerStatus;
import messages2.PeerStatusHandler;

public class RoutingLoginAck extends ProtocolMessage {
    private PeerStatus reply;
    
    @Override
    public void dispatch(Object handler) {
        ((PeerStatusHandler)handler).handle(reply);
    }
    
    public RoutingLoginAck(final PeerStatus reply) {
        this.reply = reply;
    }
    
    public byte getType() {
        return 17;
    }
    
    public RoutingLoginAck(final ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        
        // A zero marker gives a null status, and dispatch still forwards that null to the handler.
        if (buffer.get() == 0) {
            this.reply = null;
        }
        else {
            this.reply = (PeerStatus) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }
    }
    
    public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        
        if(this.reply == null) {
            buffer.put((byte)0);
        }
        else {
            buffer.put((byte)1);
            this.reply.toBytes(buffer);
        }
    }
    
    public String toString() {
        return super.toString() +
        "\t\troutingloginreply0: " + this.reply + "\n";
    }
}
