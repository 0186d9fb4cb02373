package server;

import app.protocol.messages.AddressListMessage;
import app.protocol.messages.AddressListRequest;
import app.protocol.messages.MachineKeyMessage;
import app.protocol.messages.RoutingLoginAck;

import cipher.SymmetricKey;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;

import crypto2.KeyPairHolder;
import crypto2.PrivateKey;
import crypto2.SignedCertificate;

import io.bytes.IoUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import messages2.PeerStatus;

import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the MACHINE server: registers a new machine. The request
 * (DataMessage, type 24) carries the machine's symmetric key encrypted with the server key; the
 * answer (MachineKeyMessage) holds the machine's public key, its private key encrypted with that
 * symmetric key, and a new machine id. A node list request (AddressListRequest) is answered with
 * the addresses of the stand-in's storage nodes. A machine's status report (RoutingLoginRequestWithInt,
 * 16 -> RoutingLoginAck, 17) is answered with a PeerStatus: the stand-in's time (the client syncs its
 * clock to it), and the machine's certificate signed with the server key and sealed with the symmetric
 * key it registered with (no storage node id).
 */
public class MachineServer implements ServerHandler
{
	private final StandInServer server;
	private int nextMachineId = 1;
	/** the symmetric key each registered machine sent */
	private final Map<MachineId, SymmetricKey> ciphers = new HashMap<MachineId, SymmetricKey>();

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
		if (type == 16) {
			return status(request);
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
		MachineId id = new MachineId(nextMachineId++);
		ciphers.put(id, cipher);
		return new MachineKeyMessage(IoUtils.toBytes(seed), machineKeys.getPublicKey(), id);
	}

	/** RoutingLoginRequestWithInt: type, int, flag, then the MachineInfo (4100) whose machine id field names the machine */
	private ByteWritable status(ByteBuffer request)
	{
		request.get();
		request.getInt();
		MachineId id = null;
		if (request.get() != 0) {
			request.getShort();
			request.get();
			for (int fields = request.get(); fields > 0; fields--) {
				int size = SerialObject.readLength(request);
				int field = request.getInt();
				int end = request.position() + size;
				if (field == FIELD_MACHINE_ID) {
					id = MachineId.createFromData(request);
				}
				request.position(end);
			}
		}
		SymmetricKey cipher = ciphers.get(id);
		if (cipher == null) {
			throw new RemoteException("unknown machine " + id);
		}
		ByteBuffer sealed = ByteBuffer.allocate(256);
		new MachineCertificate(server.getServerKeys().getPrivateKey(), id).toBytes(sealed);
		sealed.clear();
		return new RoutingLoginAck(new Status(IoUtils.toBytes(cipher.encryptRaw(sealed)), System.currentTimeMillis()));
	}

	/** messages2.MachineInfo's field id of the machine id */
	private static final int FIELD_MACHINE_ID = -1443801150;

	/** machine.MachineInfo as its onVerified reads it: version, address, flags, three node ids, machine id, long */
	static class MachineCertificate extends SignedCertificate
	{
		private final MachineId machineId;

		MachineCertificate(PrivateKey serverKey, MachineId machineId)
		{
			super(serverKey);
			this.machineId = machineId;
		}

		@Override
		protected void fillPayload(ByteBuffer buffer)
		{
			buffer.put((byte) 1);
			new app.net.address.SimpleAddress(new SimpleAddress(new byte[4], 0), (byte) 4).toBytes(buffer);
			// flags: not a storage node, so no node id
			buffer.put((byte) 0);
			buffer.put((byte) 0);
			buffer.put((byte) 0);
			buffer.put((byte) 0);
			machineId.toBytes(buffer);
			buffer.putLong(0);
		}
	}

	/**
	 * PeerStatus as its getSizeHint reads it (its field ids: identity, onlineTime, lastSeen): the
	 * sealed certificate, online time and last seen; no server addresses, so the client keeps its table.
	 */
	static class Status extends PeerStatus
	{
		private final byte[] sealed;
		private final long now;

		Status(byte[] sealed, long now)
		{
			this.sealed = sealed;
			this.now = now;
		}

		@Override
		public int getBodySize(ByteBuffer out)
		{
			int y = reserveByte(out);
			int x = reserveLengthField(out, 2753232);
			out.put(sealed);
			patchLength(out, x);
			x = reserveLengthField(out, -401007680);
			BufferCodec.putDouble(0, out);
			patchLength(out, x);
			x = reserveLengthField(out, -1825923920);
			BufferCodec.putLong(now, out);
			patchLength(out, x);
			writeBlocks(out, (byte) 3, y, 1);
			return 2;
		}
	}
}
