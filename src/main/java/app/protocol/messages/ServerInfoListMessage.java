/*
 * Message type 13 carrying a long value and an optional ServerInfo array, which dispatch passes
 * together to an AddressSetListener. The long is written first, then a marker byte and, when
 * present, a count and each ServerInfo encoding. The buffer constructor reads the same order using
 * ServerInfo.fromBytes. The constructor takes the array before the long, the reverse of the wire
 * order.
 */
package app.protocol.messages;

import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;
import messages2.AddressSetListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ServerInfoListMessage extends ProtocolMessage {
	private ServerInfo[] serverInfos;
	private long         timestamp;
	
	@Override
	public void dispatch(Object handler) {
		((AddressSetListener)handler).onAddressSet(serverInfos, timestamp);
	}
	
	public ServerInfoListMessage(final ServerInfo[] serverInfos, final long timestamp) {
		super();
		this.serverInfos = serverInfos;
		this.timestamp = timestamp;
	}
	
	public byte getType() {
		return 13;
	}
	
	public ServerInfoListMessage(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		
		this.timestamp = BufferCodec.readLong(buffer);
		
        if (buffer.get() == 0) {
            this.serverInfos = null;
        }
        else {
            final int count = BufferCodec.readCompactInt(buffer);
            // Rejects a negative count or one larger than the remaining bytes before the array is
            // allocated.
            if (count < 0 || count > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.serverInfos = new ServerInfo[count];
            for (int i = 0; i < count; ++i) {
               serverInfos[i] = ServerInfo.fromBytes(buffer);
            }
        }
	}
	
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
	
		BufferCodec.putLong(this.timestamp, buffer);
        // Two entries with value 5 encode as the long 5, marker 1, count 2, then each entry's
        // bytes; a null array encodes as the long followed by 0.
        if (this.serverInfos != null) {
            buffer.put((byte)1);
            BufferCodec.putVarInt(this.serverInfos.length, buffer);
            for (final ServerInfo serverInfo : this.serverInfos) {
                serverInfo.toBytes(buffer);
            }
        }
        else {
            buffer.put((byte)0);
        }
	}
	
    public String toString() {
        String result = super.toString();
        result = String.valueOf(result) + "\t\tlong1: " + this.timestamp + "\n";
        if (this.serverInfos != null) {
            result = String.valueOf(result) + "\t\tMinimalServerInfo[" + this.serverInfos.length + "]:\n";
            for (final ServerInfo serverInfo : this.serverInfos) {
                result = String.valueOf(result) + "\t\t\tvar2: " + serverInfo + "\n";
            }
        }
        return result;
    }
}
