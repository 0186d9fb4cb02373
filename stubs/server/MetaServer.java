package server;

import app.job.ElementKeyPair;
import app.messages3.ApprovalGrant;
import app.messages3.ApprovalRequestMessage;
import app.messages3.ByteContainerMessage;
import app.messages3.CommitRequest;
import app.messages3.ElementStampsMessage2;
import app.messages3.IntValueMessage;
import app.messages3.TransactionRequest;
import app.rpc.command.ByteBlock;
import app.transaction3.TransactionData;

import chunk.Chunk;
import chunk.PlainChunk;
import chunk.SignedChunk;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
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
 * element requests (KeyPairIntMessage 6 -> ByteContainerMessage 7) with them. The approval of
 * a TransactionRequest holds a root node only when the commit shares contents the CONTENT
 * stand-in lacks or signed (fragmented) contents: its log lists them as the uploads the client owes; no relation or session
 * change comes back with it. It keeps one table: each commit raises its stamp, which a seek
 * (ElementKeyMessage 64 -> IntValueMessage 65) answers, and a stamp request (ElementStampMessage
 * 10 -> ElementStampsMessage2 11) lists the elements written after the stamp it names.
 */
public class MetaServer implements ServerHandler
{
	private final Map<ElementKey, byte[]> elements = new HashMap<ElementKey, byte[]>();
	private final Map<ElementKey, Integer> stamps = new HashMap<ElementKey, Integer>();
	private final List<TransactionData> commits = new ArrayList<TransactionData>();
	private int stamp;
	private final StandInServer server;

	public MetaServer(StandInServer server)
	{
		this.server = server;
	}

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		switch (type) {
		case 76: {
			ByteBuffer affects = request.duplicate();
			store(new TransactionRequest(request).getCommitFootprint());
			return new ApprovalGrant(approval(owedUploads(affects)));
		}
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
		commits.add(data);
		for (int i = 0; i < data.getDataKeys().length; i++) {
			keep(data.getDataKeys()[i], data.getDataBytes()[i]);
		}
		// the elements the commit changed (a parent that got a child) follow their stamps
		for (int i = 0; i < data.getStampBytes().length; i++) {
			keep(data.getStamps()[i].key, data.getStampBytes()[i]);
		}
	}

	/** The commits after a stamp, oldest first: the commit that raised the stamp to n is at n - 1. */
	public synchronized List<TransactionData> commitsAfter(int since)
	{
		return new ArrayList<TransactionData>(commits.subList(Math.max(0, Math.min(since, stamp)), stamp));
	}

	private void keep(ElementKey key, byte[] bytes)
	{
		elements.put(key, bytes);
		stamps.put(key, Integer.valueOf(stamp));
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

	/**
	 * The uploads a commit (TransactionRequest 76) owes: each whole content (a plain chunk) of the
	 * share request in its PendingChangesMessage that the CONTENT stand-in does not hold yet, and
	 * each signed chunk (a file over 300000 bytes, in fragments), with the file key that refers to
	 * it. Fields are read in the order the classes' toBytes writes them.
	 */
	private List<Object[]> owedUploads(ByteBuffer request)
	{
		List<Object[]> owed = new ArrayList<Object[]>();
		request.get();
		if (request.get() != 0) {
			AbstractSignedMessage.readMessage(request);
		}
		if (request.get() != 0) {
			ObjectSerializer.INSTANCE.getSerializationManager().readFrom(request);
		}
		if (request.get() != 0) {
			TransactionData.fromBuffer(request);
		}
		if (request.get() == 0) {
			return owed;
		}
		Integer share = blocks(request).get(Integer.valueOf(3496543));
		if (share == null) {
			return owed;
		}
		request.position(share.intValue());
		Map<Integer, Integer> shareBlocks = blocks(request);
		Integer chunksAt = shareBlocks.get(Integer.valueOf(95474690));
		Integer accessAt = shareBlocks.get(Integer.valueOf(-1003854816));
		if (chunksAt == null || accessAt == null) {
			return owed;
		}
		request.position(chunksAt.intValue());
		List<Chunk> chunks = new ArrayList<Chunk>();
		for (int n = BufferCodec.readCompactInt(request); n > 0; n--) {
			chunks.add(Chunk.readChunk(request));
		}
		request.position(accessAt.intValue());
		BufferCodec.readCompactInt(request);
		ContentServer content = (ContentServer) server.getHandler(EServerType.CONTENT);
		for (Chunk chunk : chunks) {
			KeyKey file = ElementKeyPair.readFrom(request).key;
			// a signed chunk's fragments go to storage nodes: the client learns from LIST which
			// of them are placed already
			if (chunk instanceof PlainChunk && !content.holds(((PlainChunk) chunk).getHashKey()) || chunk instanceof SignedChunk) {
				owed.add(new Object[] { chunk, file });
			}
		}
		return owed;
	}

	/**
	 * Where each block of the serial object at the buffer's position starts, by block id (type
	 * short, version byte, count byte, then per block its length, int id and data).
	 */
	private static Map<Integer, Integer> blocks(ByteBuffer b)
	{
		Map<Integer, Integer> at = new HashMap<Integer, Integer>();
		b.getShort();
		b.get();
		for (byte count = b.get(); count > 0; count--) {
			int size = BufferCodec.readSerialized(b);
			int id = b.getInt();
			at.put(Integer.valueOf(id), Integer.valueOf(b.position()));
			b.position(b.position() + size + (size <= Short.MAX_VALUE ? 0 : 5));
		}
		return at;
	}

	/**
	 * The approval's relation message; with owed uploads its root node (CommitResult) carries them
	 * as the log (UploadsMessage: uploads, no pending uploads), each a PeerInfoMessage of chunk and
	 * file key.
	 */
	private static IdentityRelationMessage approval(List<Object[]> owed)
	{
		if (owed.isEmpty()) {
			return new IdentityRelationMessage();
		}
		ByteBuffer b = ByteBuffer.allocate(4096 + 1024 * owed.size());
		b.putShort((short) 1302).put((byte) 1).put((byte) 1);
		int root = beginBlock(b, -1412808770);
		b.putShort((short) 1398).put((byte) 1).put((byte) 1);
		int log = beginBlock(b, -226643310);
		b.putShort((short) 1215).put((byte) 1).put((byte) 2);
		int list = beginBlock(b, -226643310);
		BufferCodec.putVarInt(owed.size(), b);
		for (Object[] upload : owed) {
			b.putShort((short) 1216).put((byte) 1).put((byte) 2);
			int field = beginBlock(b, -735900502);
			((Chunk) upload[0]).toBytes(b);
			endBlock(b, field);
			field = beginBlock(b, -855019709);
			((KeyKey) upload[1]).toBytes(b);
			endBlock(b, field);
		}
		endBlock(b, list);
		list = beginBlock(b, 1525973147);
		BufferCodec.putVarInt(0, b);
		endBlock(b, list);
		endBlock(b, log);
		endBlock(b, root);
		b.flip();
		return (IdentityRelationMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(b);
	}

	private static int beginBlock(ByteBuffer b, int id)
	{
		int at = b.position();
		b.putShort((short) 0).putInt(id);
		return at;
	}

	private static void endBlock(ByteBuffer b, int at)
	{
		b.putShort(at, (short) (b.position() - at - 6));
	}
}
