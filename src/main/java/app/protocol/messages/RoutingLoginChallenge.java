/*
 * Message type 14 carrying an int followed by an optional MachineInfo, serialized after the
 * ReplyMessage base fields. The int is read and written before the presence byte. The MachineInfo
 * is written by its own toBytes and decoded through the shared ObjectSerializer. As a
 * PeerStatusListener, it wraps each delivered status in a RoutingLoginReply kept in reply.
 * getResult is not supported.
 */
package app.protocol.messages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import messages2.MachineInfo;
import messages2.PeerStatus;
import messages2.PeerStatusListener;

import java.nio.ByteBuffer;

public class RoutingLoginChallenge extends BaseMessage implements PeerStatusListener
{
    private MachineInfo routingLogin;
    private int number;
    private RoutingLoginReply reply;



	/**
	 * This is the only constructor, so instances come from decoding, for example through
	 * MessageFactory type 14.
	 */
	public RoutingLoginChallenge(final ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        
        this.number = BufferCodec.readIntValue(buffer);
        if (buffer.get() == 0) {
            this.routingLogin = null;
        }
        else {
            this.routingLogin = (MachineInfo) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }
	}


	@Override
	public void deliver(PeerStatus status) {
		reply = new RoutingLoginReply(status);
	}


	@Override
	public byte getType() {
		return 14;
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
