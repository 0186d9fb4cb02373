/*
 * Wraps an Address array as a protocol message that is written to and rebuilt from a ByteBuffer
 * and delivered to a NodeListListener. After the base fields it stores a presence byte, then, for
 * a non-null array, a count and each address in order.
 */
package app.protocol.messages;

import com.lanladex.common.tools.BufferCodec;
import app.net.address.Address;
import message.ProtocolMessage;
import messages2.NodeListListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * <p>
 * Carries a list of {@link Address} entries. See {@link #AddressListMessage(ByteBuffer buffer)} and
 * {@link #toBytes(ByteBuffer buffer)} for the serialization order.
 */
public class AddressListMessage extends ProtocolMessage {

	private Address[] addresses;

	public AddressListMessage(Address[] addresses) {
		super();
		this.addresses = addresses;
	}

	@Override
	public void dispatch(Object o) {
		((NodeListListener) o).onNodes(this.addresses);
	}

	@Override
	public byte getType() {
		return 0x15;
	}

	public AddressListMessage(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		byte marker = buffer.get();
		if (0 != marker) {
			int length = BufferCodec.readCompactInt(buffer);
			// Rejects a negative count or one above the remaining bytes before allocating, so a
			// count of 1000 with 20 bytes left throws at once.
			if (length < 0 || length > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			this.addresses = new Address[length];
			for (int i = 0; i < length; ++i) {
				this.addresses[i] = Address.readAddress(buffer);
			}
		} else {
			this.addresses = null;
		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		// When reading, any nonzero marker means present; a null array writes only the 0 byte.
		if (null != this.addresses) {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(addresses.length, buffer);
			for (final Address address : addresses) {
				address.toBytes(buffer);
			}
		} else {
			buffer.put((byte) 0);
		}

	}

	@Override
	public String toString() {
		String ret = super.toString();
		if (null != this.addresses) {
			ret += "\t\tAddress[" + addresses.length + "]:\n";
			for (final Address address : addresses) {
				ret += "\t\t\tvar2: " + address + "\n";
			}
		}
		return ret;

	}
}
