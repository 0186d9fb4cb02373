/*
 * Message type 18 carrying a single int after the base fields; the buffer constructor reads it and
 * toBytes writes it. Address lists passed to onAddresses are kept as a ServerInfoListMessage2 in
 * link, and getResult always throws NotPossibleException.
 */
package app.protocol.messages;

import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import messages2.AddressListListener;

import java.nio.ByteBuffer;

public class IntMessage extends BaseMessage implements AddressListListener
{
	
	private int value;
	private ServerInfoListMessage2 link;
	
	
	/**
	 * Builds an outgoing message; the base fields come from the no-argument superclass
	 * constructor, which Java calls implicitly here.
	 */
	public IntMessage(int i) {
		this.value = i;
	}

	@Override
	public byte getType() {
		return 18;
	}

    public void onAddresses(ServerInfo[] infos,  long timestamp) {
    	link = new ServerInfoListMessage2(infos, timestamp);
    }
	
	
	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}
	

	public IntMessage(
			ByteBuffer buffer)
	{
		super(buffer);
        assert buffer != null;
        
        this.value = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(final ByteBuffer buffer)
	{
        super.toBytes(buffer);
        assert buffer != null;
        
        BufferCodec.putInt(this.value, buffer);
	}

    public String toString() {
        return super.toString() + "\t\tint1: " + this.value + "\n";
    }

	

}
