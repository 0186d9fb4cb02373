package keys;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotConnectedToNetworkException;

import java.nio.ByteBuffer;

/**
 * Answers a mediation request: the requester learns the address (its key) under which this node
 * sees it.
 */
public class KeyLookup {

	/** message type of a key announcement (see MediationDispatcher) */
	private static final byte KEY_ANNOUNCEMENT = 48;

	/**
	 * @return a key announcement for sender: the type byte, then sender's address
	 * @throws NotConnectedToNetworkException if sender is not an IPv4 address, which is the only
	 *             kind an address is written in
	 */
	public static ByteBuffer lookupKey(SimpleAddress sender) throws NotConnectedToNetworkException {
		if (sender.getAddressBytes().length != 4)
			throw new NotConnectedToNetworkException("no IPv4 address: " + sender);
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.put(KEY_ANNOUNCEMENT);
		sender.toBytes(buffer);
		buffer.flip();
		return buffer;
	}
}
