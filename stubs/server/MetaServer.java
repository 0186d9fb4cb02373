package server;

import app.messages3.ApprovalGrant;
import app.messages3.ApprovalRequestMessage;
import app.messages3.CommitRequest;
import app.messages3.TransactionRequest;
import app.transaction3.TransactionData;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import protocol.codec.ByteWritable;
import protocol.codec.Message;

import transaction3.IdentityRelationMessage;

/**
 * Stand-in (not the service's code) for the META server. It approves committed transactions
 * (TransactionRequest 76 -> ApprovalGrant 77, CommitRequest 60 -> ApprovalRequestMessage 61) and
 * keeps each committed transaction by its key, the newest commit winning. The approval
 * holds no root node: no relation, upload or session change comes back with it.
 */
public class MetaServer implements ServerHandler
{
	private final StandInServer server;
	private final Map<ElementKey, TransactionData> transactions = new HashMap<ElementKey, TransactionData>();

	public MetaServer(StandInServer server)
	{
		this.server = server;
	}

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		switch (type) {
		case 76:
			store(new TransactionRequest(request).getCommitFootprint());
			return new ApprovalGrant(new IdentityRelationMessage());
		case 60:
			store(new CommitRequest(request).getCommitFootprint());
			return new ApprovalRequestMessage(new IdentityRelationMessage());
		default:
			throw new RemoteException("META stand-in does not answer type " + type);
		}
	}

	private void store(TransactionData data)
	{
		if (data == null) {
			throw new RemoteException("commit without transaction data");
		}
		transactions.put(data.getKey(), data);
	}

	/** The transaction last committed under a key, or null. */
	public synchronized TransactionData getTransaction(ElementKey key)
	{
		return transactions.get(key);
	}
}
