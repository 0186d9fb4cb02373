/*
 * Receiver of incoming data blocks and probe messages, each with the sender's address, on top of
 * the FragmentAckListener and Contact contracts; ChunkDownload implements it.
 */
package app.transfer2;

import app.net.address.Address;
import app.storage.FragmentAckListener;
import com.lanladex.data.dht.Contact;
import net.stream.message.DataMessage;
import net.stream.message.ProbeMessage;

public interface ChunkTransferListener extends FragmentAckListener,
	Contact
{
	void onBlockMessage( DataMessage dataMsg, Address sender );

	void onRequestMessage( ProbeMessage probeMessage, Address sender );
}
