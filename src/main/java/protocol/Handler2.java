/*
 * Callback given a listener, an address and a byte buffer.
 */
package protocol;

import app.net.address.Address;

import java.nio.ByteBuffer;

public interface Handler2 {
	void handle(Listener client, Address address,
			ByteBuffer data);
}
