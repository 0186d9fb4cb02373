/*
 * Client for the upload authority server. It reports itself as UPLOADAUTHORITY with FRONTEND
 * service type and sends one ReducedHashKeyMessage per request, with the reply routed to a
 * CertificateListener.
 */
package client.uploadauthority;

import app.net.address.Address;

import client.AbstractClient;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;

import messages.MessageFactory;
import messages.ReducedHashKeyMessage;

public class UploadAuthorityServer extends AbstractClient implements UploadAuthority
{
	public UploadAuthorityServer()
	{
		// The no-argument form defaults to a non-persistent connection.
		this(false);
	}

	public UploadAuthorityServer(boolean persistentConnection)
	{
		super(new MessageFactory(), null, persistentConnection);
	}

	@Override
	public EServerType getServerType()
	{
		return EServerType.UPLOADAUTHORITY;
	}

	@Override
	public EServiceType getServiceType()
	{
		return EServiceType.FRONTEND;
	}

	/**
	 * Builds the message from the arguments and hands it to the inherited connection together with
	 * the inherited protocol factory and this server type. The listener given here is the one
	 * passed to send for the reply.
	 */
	public void sendRequest(CertificateListener certificateListener, Address address, HashKey hashKey,
							PartialKey[] pks, boolean isDirectory)
	{
		connection.send(
				protocolFactory,
				getServerType(),
				new ReducedHashKeyMessage(address, hashKey, pks, isDirectory),
				certificateListener);
	}
}
