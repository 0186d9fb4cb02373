/*
 * Client for the frontend service of the management servers. The two type getters tell the base
 * client which server and service to address. requestServers sends a message carrying max, and the
 * reply or error goes to the given ServerUpdateListener.
 */
package app.servers;

import app.wire.message.IntNamedServerMessage;
import app.wire.message.MessageFactory;
import client.AbstractClient;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;

/**
 * Client connection to the frontend service of the management servers.
 */
public class ManagementClient extends AbstractClient implements ManagementService {

	public ManagementClient(boolean reliableComm) {
		super(new MessageFactory(), null, true, reliableComm);
	}

	@Override
	public EServerType getServerType() {
		return EServerType.MANAGEMENT;
	}

	@Override
	public EServiceType getServiceType() {
		return EServiceType.FRONTEND;
	}

	public void requestServers(ServerUpdateListener listener, int max) {
		// The message is addressed by server type, and the listener handles both the answer and
		// any error.
		connection.send(protocolFactory, getServerType(),
				new IntNamedServerMessage(max), listener);
	}

}
