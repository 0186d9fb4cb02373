package app.protocol.messages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import app.net.address.Address;
import messages2.NodeListListener;

import java.nio.ByteBuffer;

/**
 * <p>
 * Request carrying a single int value; the address reply is kept as an {@link AddressListMessage}.
 * See {@link #AddressListRequest(ByteBuffer buffer)} and {@link #toBytes(ByteBuffer buffer)} for the serialization order.
 */
public class AddressListRequest extends BaseMessage implements NodeListListener {

	private int value;

	private AddressListMessage addresses;

	/**
	 * constructor.
	 *
	 * @param value
	 */
	public AddressListRequest(int value) {
		super();
		this.value = value;
	}

	@Override
	public byte getType() {
		return 0x14;
	}

	@Override
	public void onNodes(Address[] nodes) {
		// Each call replaces the stored reply, so only the last node list is kept.
		this.addresses = new AddressListMessage(nodes);
	}

	@Override
	public PartitioningKey getPartitioningKey() {
		// This request has no partitioning key, and calling this always throws.
		throw new NotPossibleException();
	}

	/**
	 * deserialization method.
	 *
	 * @param buffer
	 */
	public AddressListRequest(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		// The int is the only payload after the base fields. toBytes writes it at the same
		// position.
		this.value = BufferCodec.readIntValue(buffer);
	}

	/**
	 * serialization method.
	 *
	 * @param buffer
	 */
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
