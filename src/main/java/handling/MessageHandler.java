package handling;

import app.message2.Message;
import app.net.address.Address;

/**
 * Handles a user message that arrived from a peer.
 */
public interface MessageHandler
{
	void handleMessage(Address source, Message msg);
}
