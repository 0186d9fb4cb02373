package server;

import app.protocol.messages.AddressListMessage;
import app.protocol.messages.AddressListRequest;
import app.protocol.messages.MachineKeyMessage;

import cipher.SymmetricKey;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;

import crypto2.KeyPairHolder;

import io.bytes.IoUtils;

import java.nio.ByteBuffer;

import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the MACHINE server: registers a new machine. The request
 * (DataMessage, type 24) carries the machine's symmetric key encrypted with the server key; the
 * answer (MachineKeyMessage) holds the machine's public key, its private key encrypted with that
 * symmetric key, and a new machine id. A node list request (AddressListRequest) is answered with
 * the addresses of the stand-in's storage nodes.
 */
public class MachineServer implements ServerHandler
{
	private final StandInServer server;
	private int nextMachineId = 1;

	public MachineServer(StandInServer server)
	{
		this.server = server;
	}

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		if (type == 0x14) {
			// the nodes a client reaches the network through: the stand-in's storage nodes
			new AddressListRequest(request);
			return new AddressListMessage(server.getStorageNodeAddresses());
		}
		if (type != 24) {
			throw new RemoteException("MACHINE stand-in does not answer type " + type);
		}
		request.get();
		if (request.get() == 0) {
			throw new RemoteException("no machine key");
		}
		byte[] data = new byte[BufferCodec.readCompactInt(request)];
		request.get(data);
		SymmetricKey cipher;
		try {
			cipher = SymmetricKey.readKey(server.getServerKeys().getPrivateKey().decrypt(data));
		} catch (Exception e) {
			throw new RemoteException("machine key not readable", e);
		}
		KeyPairHolder machineKeys = new KeyPairHolder();
		ByteBuffer privateKey = ByteBuffer.allocate(4096);
		machineKeys.getPrivateKey().toBytes(privateKey);
		privateKey.flip();
		ByteBuffer seed = cipher.encrypt(privateKey);
		return new MachineKeyMessage(IoUtils.toBytes(seed), machineKeys.getPublicKey(), new MachineId(nextMachineId++));
	}
}
