package server;

import app.wire.message.NamedServerArrayMessage;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the MANAGEMENT server: answers the server table request
 * (IntNamedServerMessage, type 8, with the number of server types asked for) with the table this
 * side is configured with. Run in local test mode, that is the address of each lanladex.server.TYPE
 * property given to the stand-in.
 */
public class ManagementServer implements ServerHandler
{
	public ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		if (type != 8) {
			throw new RemoteException("MANAGEMENT stand-in does not answer type " + type);
		}
		request.get();
		int max = Math.min(BufferCodec.readIntValue(request), EServerType.values().length);
		ServerInfo[] servers = new ServerInfo[max];
		for (int i = 0; i < max; i++) {
			servers[i] = EServerType.values()[i].getDefaultServerInfo();
		}
		return new NamedServerArrayMessage(servers, "stand-in");
	}
}
