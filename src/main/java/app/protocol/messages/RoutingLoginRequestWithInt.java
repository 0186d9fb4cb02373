/*
 * Message type 16 with the same layout as RoutingLoginChallenge: an int, then a marker byte and an
 * optional MachineInfo, all after the base fields. It can be built directly from a MachineInfo and
 * an int for sending, or decoded from a buffer. handle, from PeerStatusHandler, wraps the status
 * in a RoutingLoginAck stored in reply. RoutingLoginAck in turn dispatches to a PeerStatusHandler.
 */
package app.protocol.messages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import messages2.MachineInfo;
import messages2.PeerStatus;
import messages2.PeerStatusHandler;

import java.nio.ByteBuffer;

public class RoutingLoginRequestWithInt extends BaseMessage implements PeerStatusHandler
{
	
	private MachineInfo routingLogin;
	private int number;
	private RoutingLoginAck reply;


	public RoutingLoginRequestWithInt(MachineInfo info, int i) {
		routingLogin = info;
		number = i;
	}
	

	public RoutingLoginRequestWithInt(ByteBuffer buffer) {
		super(buffer);
        assert buffer != null;
        
        // The int comes before the marker byte, matching the order in which toBytes writes them.
        this.number = BufferCodec.readIntValue(buffer);
        if (buffer.get() == 0) {
            this.routingLogin = null;
        }
        else {
            this.routingLogin = (MachineInfo) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }
	}


	@Override
	public void handle(PeerStatus status) {
		reply = new RoutingLoginAck(status);
	}


	@Override
	public byte getType() {
		return 16;
	}


	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        
        BufferCodec.putInt(this.number, buffer);
        if (this.routingLogin == null) {
            buffer.put((byte)0);
        }
        else {
            buffer.put((byte)1);
            this.routingLogin.toBytes(buffer);
        }
		
	}
	
    public String toString() {
        return super.toString() + "\t\tint2: " + this.number + "\n" + "\t\troutingloginrequest1: " + this.routingLogin + "\n";
    }
	

}
