package server;

import app.messages3.ApprovalGrant;
import app.messages3.ApprovalRequestMessage;
import app.messages3.ByteContainerMessage;
import app.messages3.CommitRequest;
import app.messages3.ElementStampsMessage2;
import app.messages3.IntValueMessage;
import app.messages3.TransactionRequest;
import app.rpc.command.ByteBlock;
import app.transaction3.TransactionData;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protocol.codec.ByteWritable;
import protocol.codec.Message;

import transaction3.IdentityRelationMessage;

/**
 * Stand-in (not the service's code) for the META server. It approves committed transactions
 * (TransactionRequest 76 -> ApprovalGrant 77, CommitRequest 60 -> ApprovalRequestMessage 61) and
 * keeps the elements each commit carries by element key, the newest commit winning, to answer
 * element requests (KeyPairIntMessage 6 -> ByteContainerMessage 7) with them. The approval
 * holds no root node: no relation, upload or session change comes back with it. It keeps one
 * table: each commit raises its stamp, which a seek (ElementKeyMessage 64 -> IntValueMessage 65)
 * answers, and a stamp request (ElementStampMessage 10 -> ElementStampsMessage2 11) lists the
 * elements written after the stamp it names.
 */
public class MetaServer implements ServerHandler
{
	private final Map<ElementKey, byte[]> elements = new HashMap<ElementKey, byte[]>();
	private final Map<ElementKey, Integer> stamps = new HashMap<ElementKey, Integer>();
	private int stamp;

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
		case 6:
			return new ByteContainerMessage(readElement(request));
		case 64:
			return new IntValueMessage(stamp);
		case 10:
			return readStamps(request);
		default:
			throw new RemoteException("META stand-in does not answer type " + type);
		}
	}

	private void store(TransactionData data)
	{
		if (data == null) {
			throw new RemoteException("commit without transaction data");
		}
		stamp++;
		for (int i = 0; i < data.getDataKeys().length; i++) {
			elements.put(data.getDataKeys()[i], data.getDataBytes()[i]);
			stamps.put(data.getDataKeys()[i], Integer.valueOf(stamp));
		}
	}

	/**
	 * A range request (KeyPairIntMessage: owner key, element key, cached version) is answered with
	 * the element as its last committed transaction wrote it.
	 */
	private ByteBlock readElement(ByteBuffer request)
	{
		request.get();
		ElementKey owner = request.get() == 0 ? null : ElementKey.createFromData(request);
		ElementKey element = request.get() == 0 ? null : ElementKey.createFromData(request);
		byte[] bytes = elements.get(element);
		if (bytes == null) {
			throw new RemoteException("no element " + owner + "-" + element);
		}
		ByteBuffer block = ByteBuffer.allocate(bytes.length + 5);
		BufferCodec.putVarInt(bytes.length, block);
		block.put(bytes);
		block.flip();
		return new ByteBlock(block);
	}

	private ElementStampsMessage2 readStamps(ByteBuffer request)
	{
		request.get();
		ElementKey key = request.get() == 0 ? null : ElementKey.createFromData(request);
		int since = BufferCodec.readIntValue(request);
		List<ElementStampTupel> newer = new ArrayList<ElementStampTupel>();
		for (Map.Entry<ElementKey, Integer> e : stamps.entrySet()) {
			if (e.getValue().intValue() > since) {
				newer.add(new ElementStampTupel(e.getKey(), e.getValue().intValue()));
			}
		}
		return new ElementStampsMessage2(key, stamp, newer.toArray(new ElementStampTupel[newer.size()]));
	}
}
