/*
 * Holds an int for a request serialized to and from a ByteBuffer and, as an AddressSetListener,
 * records a server info reply. After the base fields toBytes writes only the int, never the reply.
 */
package app.protocol.messages;

import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import messages2.AddressSetListener;

import java.nio.ByteBuffer;

/**
 * <p>
 * Request carrying a single int value; the server info reply is kept as a {@link ServerInfoListMessage}.
 */
public class ServerInfoRequest extends BaseMessage implements AddressSetListener {

	private int value;

	/**
	 * Null until onAddressSet runs; each call replaces it with a new message built from the given
	 * set and time stamp.
	 */
	private ServerInfoListMessage routingInfo;

	@Override
	public byte getType() {
		return 0xc;
	}

	@Override
	public void onAddressSet(ServerInfo[] addressSet, long timeStamp) {
		this.routingInfo = new ServerInfoListMessage(addressSet, timeStamp);
	}

	@Override
	public PartitioningKey getPartitioningKey() {
		// Any call throws NotPossibleException.
		throw new NotPossibleException();
	}

	public ServerInfoRequest(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		this.value = BufferCodec.readIntValue(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		BufferCodec.putInt(value, buffer);
	}

	@Override
	public String toString() {
		String ret = super.toString();
		ret += "\t\tint1: " + value + "\n";
		return ret;

	}
}
