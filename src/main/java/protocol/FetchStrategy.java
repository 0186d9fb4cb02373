package protocol;

import app.job.ElementKeyPair;
import app.net.address.Address;

import chunk.SignedChunk;

import client.AbstractClient;
import client.ErrorListener;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import lists.ListUpdate;
import messages5.HashKeyMessage;
import messages5.JobOwnerMessage;
import messages5.KeyListMessage;
import messages5.LongPairSignedMessage;
import messages5.MessageFactory;
import messages5.ReducedHashKeyMessage;

import transaction3.ActionListHolder;

/**
 * Client of the LIST server's frontend: fragment lists of content and upload permissions.
 */
public class FetchStrategy extends AbstractClient
{
	public FetchStrategy(boolean useProxies)
	{
		super(new MessageFactory(), null, useProxies);
	}

	@Override
	protected EServerType getServerType()
	{
		return EServerType.LIST;
	}

	@Override
	protected EServiceType getServiceType()
	{
		return EServiceType.FRONTEND;
	}

	/**
	 * The list server takes no action lists, so the holder is told at once.
	 */
	public void submitActions(ActionListHolder actions, HashKey signerKey)
	{
		actions.reportFailure(new TransactionExecutionException("The list service takes no actions for " + signerKey));
	}

	public void sendRequest(ErrorListener listener, Address contentServer, HashKey contextKey, PartialKey[] writeKeys,
		boolean contentAlreadyKnown)
	{
		connection.send(protocolFactory, getServerType(), new ReducedHashKeyMessage(contentServer, contextKey, writeKeys,
			contentAlreadyKnown), listener);
	}

	public void fetchFragments(ErrorListener listener, KeyKey[] locations, boolean startNextCarousel, HashKey content)
	{
		connection.send(protocolFactory, getServerType(), new KeyListMessage(locations, startNextCarousel, content), listener);
	}

	public void fetchSignedFragments(ErrorListener listener, ElementKeyPair[] locations, SignedChunk chunk,
		AbstractSignedMessage signature)
	{
		connection.send(protocolFactory, getServerType(), new JobOwnerMessage(locations, chunk, signature), listener);
	}

	/**
	 * Reports the fragments an upload placed; the reply is the content's list as the server keeps it.
	 */
	public void reportFragments(ErrorListener listener, HashKey content, ListUpdate update, AbstractSignedMessage signature)
	{
		connection.send(protocolFactory, getServerType(), new HashKeyMessage(signature, content, update, null), listener);
	}

	public void requestListRange(ErrorListener listener, long start, long end, AbstractSignedMessage signature)
	{
		connection.send(protocolFactory, getServerType(), new LongPairSignedMessage(start, end, signature), listener);
	}
}
