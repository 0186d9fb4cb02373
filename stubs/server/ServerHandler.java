package server;

import java.nio.ByteBuffer;

import protocol.codec.ByteWritable;

/**
 * Stand-in (not the service's code): one server type of {@link StandInServer}. It reads a request,
 * type byte first, with the project's own message classes and answers with the reply message.
 */
public interface ServerHandler
{
	/**
	 * @return the reply, written as the message writes itself
	 * @throws com.lanladex.common.rmi.exception.RemoteException sent back as the request's failure
	 */
	ByteWritable handle(ByteBuffer request);
}
