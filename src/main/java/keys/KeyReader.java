package keys;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;

/**
 * Reads the return address that the origin of a mediated message wrote after the target (see
 * AddressHandler.writeTo) and turns it into the header the target reads (see AddressFactory).
 */
public class KeyReader {

	/**
	 * The address type in the low four bits of requestByte tells what follows: the endpoint for
	 * types 0 and 1, the key for types 2 and 5, endpoint and key for types 3 and 6.
	 * 
	 * @return the header for the target: the high bit, the bit for "address follows" (8) and the
	 *         type, then the address bytes as read; buf is left after them
	 */
	public static ByteBuffer readKey(byte requestByte, ByteBuffer buf) {
		byte type = (byte) (requestByte & 0x0F);
		int start = buf.position();
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 5:
			SimpleAddress.createFromData(buf);
			break;
		case 3:
		case 6:
			SimpleAddress.createFromData(buf);
			SimpleAddress.createFromData(buf);
			break;
		default:
			throw new ApplicationRuntimeException("Unknown address type " + type);
		}
		int length = buf.position() - start;
		ByteBuffer key = ByteBuffer.allocate(1 + length);
		key.put((byte) (0x80 | 0x08 | type));
		ByteBuffer address = buf.duplicate();
		address.position(start);
		address.limit(start + length);
		key.put(address);
		key.flip();
		return key;
	}
}
