/*
 * Message type 15 with one optional PeerStatus, which dispatch hands to a PeerStatusListener's
 * deliver method, the same callback RoutingLoginChallenge implements. The encoding is a marker
 * byte followed, when present, by the status's own bytes. Decoding reads them back through the
 * shared ObjectSerializer and casts the result to PeerStatus.
 */
package app.protocol.messages;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import messages2.PeerStatus;
import messages2.PeerStatusListener;

import java.nio.ByteBuffer;

public class RoutingLoginReply extends ProtocolMessage {
    private PeerStatus reply;
    
    @Override
    public void dispatch(final Object std) {
        ((PeerStatusListener)std).deliver(this.reply);
    }
    
    public RoutingLoginReply(final PeerStatus reply) {
        this.reply = reply;
    }
    
    public byte getType() {
        return 15;
    }
    
    public RoutingLoginReply(final ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        
        if (buffer.get() == 0) {
            this.reply = null;
        }
        else {
            // The cast fails with ClassCastException if the serialized object is not a PeerStatus.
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
