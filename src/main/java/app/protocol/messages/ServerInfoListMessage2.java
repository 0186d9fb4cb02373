/*
 * Carries an array of ServerInfo entries and a long time value, delivered to an
 * AddressListListener and serialized to and from a ByteBuffer. The time comes first on the wire,
 * then a presence byte and, for a non-null array, a count followed by each entry, so the buffer
 * constructor mirrors toBytes field by field.
 */
package app.protocol.messages;

import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;
import messages2.AddressListListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * <p>
 * Carries a list of server infos and a timestamp. See {@link #ServerInfoListMessage2(ByteBuffer buffer)} and
 * {@link #toBytes(ByteBuffer buffer)} for the serialization order.
 */
public class ServerInfoListMessage2 extends ProtocolMessage {

	private ServerInfo[] servers;
	private long time;

	public ServerInfoListMessage2(ServerInfo[] servers, long time) {
		super();
		this.servers = servers;
		this.time = time;
	}

	@Override
	public void dispatch(Object o) {
		((AddressListListener) o).onAddresses(this.servers, this.time);
	}

	@Override
	public byte getType() {
		return 0x13;
	}

	public ServerInfoListMessage2(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		// The time is read before the marker because toBytes writes it first; swapping them would
		// misalign every later field.
		this.time = BufferCodec.readLong(buffer);
		byte marker = buffer.get();
		if (0 != marker) {
			int length = BufferCodec.readCompactInt(buffer);
			// A negative or oversized count is rejected before the array is allocated.
			if (length < 0 || length > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			this.servers = new ServerInfo[length];
			for (int i = 0; i < length; ++i) {
				this.servers[i] = ServerInfo.fromBytes(buffer);
			}
		} else {
			this.servers = null;
		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		BufferCodec.putLong(this.time, buffer);
		if (null != this.servers) {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(servers.length, buffer);
			for (final ServerInfo server : servers) {
				server.toBytes(buffer);
			}
		} else {
			buffer.put((byte) 0);
		}

	}

	@Override
	public String toString() {
		String ret = super.toString();
		ret += "\t\tlong1: " + time + "\n";
		// A null array prints only the time.
		if (null != this.servers) {
			ret += "\t\tMinimalServerInfo[" + servers.length + "]:\n";
			for (final ServerInfo server : servers) {
				ret += "\t\t\tvar2: " + server + "\n";
			}
		}
		return ret;

	}
}
