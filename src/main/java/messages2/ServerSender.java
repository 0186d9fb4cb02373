/*
 * Client that issues machine-side requests. Each public method builds one protocol message and
 * sends it through the inherited connection, using the inherited protocolFactory and the MACHINE
 * server type, with the given listener passed along for the outcome. The callback interface's
 * methods and sendMachineInfo differ only in the message type they send.
 */
package messages2;

import app.protocol.messages.AddressListRequest;
import app.protocol.messages.ChunkedDataRequest;
import app.protocol.messages.DataMessage;
import app.protocol.messages.IntMessage;
import app.protocol.messages.MessageFactory;
import app.protocol.messages.RoutingLoginRequestWithInt;
import client.AbstractClient;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;

public class ServerSender extends AbstractClient implements ServerCallbacks {

	public ServerSender() {
		// The no-argument form turns debug mode off.
		this(false);
	}

	public ServerSender(final boolean debug) {
		// Supplies a new MessageFactory and null as the second argument to the base client.
		super(new MessageFactory(), null, debug);
	}

	@Override
	public EServerType getServerType() {
		return EServerType.MACHINE;
	}

	@Override
	public EServiceType getServiceType() {
		return EServiceType.FRONTEND;
	}

	@Override
	public void onMachineKey(final MachineKeyListener l, final byte[] uuid,
			double capacity) {
		// Sends the uuid and capacity together in a DataMessage.
		connection.send(protocolFactory, getServerType(), new DataMessage(uuid,
				capacity), l);
	}

	@Override
	public void onCount(final AddressListListener l, final int max) {
		connection.send(protocolFactory, getServerType(), new IntMessage(max), l);
	}

	/**
	 * Wraps the machine info and k in a routing login request, and ph receives the resulting peer
	 * status.
	 */
	public void sendMachineInfo(final PeerStatusHandler ph,
			final MachineInfo info, final int k) {
		connection.send(protocolFactory, getServerType(),
				new RoutingLoginRequestWithInt(info, k), ph);
	}

	@Override
	public void onNodeList(final NodeListListener l, final int max) {
		// max is passed to AddressListRequest, and the node list goes back to l.
		connection.send(protocolFactory, getServerType(),
				new AddressListRequest(max), l);
	}

	@Override
	public void onChunkList(final ChunkListener l, final int max) {
		// max is passed to ChunkedDataRequest, and the chunks go back to l.
		connection.send(protocolFactory, getServerType(),
				new ChunkedDataRequest(max), l);
	}
}
