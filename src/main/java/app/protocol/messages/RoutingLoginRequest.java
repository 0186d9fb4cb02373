/*
 * Message type 6 carrying an optional MachineInfo after the base fields. It is encoded as a marker
 * byte and the object's own bytes, and decoded through the shared ObjectSerializer. Through
 * onPeerStatus it wraps a received status in a RoutingLoginReplyMessage kept in reply. getResult
 * always throws NotPossibleException.
 */
package app.protocol.messages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import messages2.MachineInfo;
import messages2.PeerStatus;
import messages2.PeerStatusReceiver;

import java.nio.ByteBuffer;

public class RoutingLoginRequest extends BaseMessage implements PeerStatusReceiver {
	
	private MachineInfo    routingLogin;
	private RoutingLoginReplyMessage reply;
    
    /**
     * This is the only constructor; the MachineInfo is read only when the marker byte is non-zero.
     */
    public RoutingLoginRequest(ByteBuffer buffer) {
    	super(buffer);
    	assert buffer != null;
    	
    	if(buffer.get() == 0) 
    		this.routingLogin = null;
    	else {
    		this.routingLogin = (MachineInfo)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
    	}
    		
    }

	@Override
	public byte getType() {
		return 6;
	}


	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
        assert buffer != null;
        
        if(this.routingLogin == null) {
            buffer.put((byte)0);
        }
        else {
            buffer.put((byte)1);
            this.routingLogin.toBytes(buffer);
        }
	}
	
    @Override
	public String toString() {
        return super.toString() + "\t\troutingloginrequest1: " + this.routingLogin + "\n";
	}

	@Override
	public void onPeerStatus(PeerStatus status) {
		this.reply = new RoutingLoginReplyMessage(status);
	}


	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}


}
