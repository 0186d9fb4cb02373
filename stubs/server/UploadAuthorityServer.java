package server;

import app.net.address.Address;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import crypto2.KeyPairHolder;

import java.nio.ByteBuffer;

import messages.UploadPermissionMessage;
import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the UPLOADAUTHORITY server, which grants an upload of
 * fragments: the request (messages.ReducedHashKeyMessage, 0: the uploader's address, a flag, the
 * file hash and the fragment digests) is answered by an UploadPermissionMessage (1) carrying a
 * PermissionCertificate for that uploader and file that names, for each digest, the storage node
 * of this machine ({@link StandInServer#getStorageNodeAddress}) as its receiver, signed with the
 * stand-in's signer key (the client checks it with crypto2.PublicKey.getSignerKey). Fields are read
 * in the order the message's toBytes writes them.
 */
public class UploadAuthorityServer implements ServerHandler
{
	private final StandInServer server;
	private final KeyPairHolder signerKeys;

	public UploadAuthorityServer(StandInServer server, KeyPairHolder signerKeys)
	{
		this.server = server;
		this.signerKeys = signerKeys;
	}

	public ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		request.get();
		if (type != 0) {
			throw new RemoteException("UPLOADAUTHORITY stand-in does not answer type " + type);
		}
		Address owner = request.get() == 0 ? null : Address.readAddress(request);
		BufferCodec.readBoolean(request);
		HashKey file = request.get() == 0 ? null : HashKey.createFromData(request);
		if (owner == null || file == null || request.get() == 0) {
			throw new RemoteException("no uploader, file or fragments in the permission request");
		}
		PartialKey[] digests = new PartialKey[BufferCodec.readCompactInt(request)];
		Address[] receivers = new Address[digests.length];
		Address node = server.getStorageNodeAddress();
		for (int i = 0; i < digests.length; i++) {
			digests[i] = PartialKey.read(request);
			receivers[i] = node;
		}
		return new UploadPermissionMessage(new PermissionCertificate(owner, file, new PartialKey[0], digests, receivers,
			signerKeys.getPrivateKey()));
	}
}
