/*
 * Client for the data proxy server built on RemoteClient: incoming bytes are parsed into protocol
 * messages, and outgoing data is wrapped with its target address and posted together with the
 * receiver to notify. create builds one that uses a supplied request queue.
 */
package dataproxy;

import app.sync.message.AddressedPayloadMessage;

import app.sync.message.SyncMessageDecoder;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.rmi.client.ConnectionStatus;
import com.lanladex.common.rmi.client.RemoteClient;
import com.lanladex.common.rmi.client.RequestQueue;

import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class DataProxyServer extends RemoteClient implements DataProxy {
	
	private IpAddress address;

	DataProxyServer() {
		this(null);
	}

	private DataProxyServer(ConnectionStatus connectState) {
		super(connectState, "DataProxy Server Socket");
	}


	@Override
	public ProtocolMessage decode(ByteBuffer bb, short circuitId) {
		// Every buffer goes through the sync message parser, whatever its circuit id.
		return (ProtocolMessage) SyncMessageDecoder.parse(bb);
	}


	/**
	 * The payload travels with its target address, and dataReceiver is handed to post with
	 * the message.
	 */
	public void sendData(DataReceiver dataReceiver, SimpleAddress targetAddress, byte data[]) {
		AddressedPayloadMessage message= new AddressedPayloadMessage(targetAddress, data);
		post( message, dataReceiver);
	}




	@Override
	public EServerType getServerType() {
		return EServerType.DATAPROXY;
	}

	@Override
	public IpAddress getConfigAddress() {
		// Without an address of its own, the configured address comes from RemoteClient.
		if (this.address == null) {
			return super.getConfigAddress();
		}
		return this.address;
	}

	@Override
	public String toString() {
		return "DataProxyServer[" + this.config + "]";
	}

	
	/**
	 * Creates a DataProxyServer that uses the given request queue.
	 */
	public static final DataProxyServer create(RequestQueue queue) {
		return new RemoteDataProxyServer(queue);
	}
}
