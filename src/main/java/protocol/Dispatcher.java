/*
 * A Listener that also exposes its Channel2 and acknowledges envelopes.
 */
package protocol;

import app.net.address.Envelope;

public interface Dispatcher extends Listener {
	Channel2 getChannel();
	void acknowledge(Envelope packet);
}
