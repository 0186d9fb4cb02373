/*
 * Delivers messages from a caller with a suspect flag, sends messages to addresses and
 * acknowledges envelopes.
 */
package protocol;

import app.net.address.Address;
import app.net.address.Envelope;
import protocol.codec.Message;

public interface Listener {
	void deliverFlagged(Address caller, Message message, boolean
			isSuspect);
	void send(Address address, Message message);
	void acknowledge(Envelope packet);
}
