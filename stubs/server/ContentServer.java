package server;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.LazyBytes;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import app.upload.KeyOffsetList;

import chunk.PlainChunk;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import messages4.BooleanFlagMessage;
import messages4.BooleanMessage;
import messages4.ByteArrayMessage;
import messages4.PlainMessageB;
import messages4.QuotaAdjustmentMessage;
import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the CONTENT server, which keeps whole small contents (up
 * to 300000 bytes, encrypted by the client) by their hash key. The requests are the messages4
 * ones that ContentServerClient sends: LazyLoadingMessage (24, store) answered by PlainMessageB
 * (25); HashKeyMessage2 (4, fetch) answered by ByteArrayMessage (5); HashKeyMessage (2, is it
 * here) answered by BooleanMessage (3); SignedKeyHashMessage (18, register a file key for a
 * content) answered by QuotaAdjustmentMessage (19); ChunkDescriptorMessage (26, is this chunk
 * here for the file key) answered by BooleanFlagMessage (27). Fields are read in the order the messages'
 * toBytes writes them (type byte, then each field behind a presence byte).
 */
public class ContentServer implements ServerHandler
{
	private final Map<HashKey, byte[]> contents = new HashMap<HashKey, byte[]>();
	private final Map<HashKey, Set<KeyKey>> holders = new HashMap<HashKey, Set<KeyKey>>();

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		request.get();
		switch (type) {
		case 24: {
			HashKey hash = readHashKey(request);
			if (request.get() == 0) {
				throw new RemoteException("no content for " + hash);
			}
			byte[] data = LazyBytes.fromBuffer(request).getData();
			contents.put(hash, data);
			System.out.println("CONTENT stored " + hash + ", " + data.length + " bytes; holds " + contents.size());
			return new PlainMessageB();
		}
		case 4: {
			HashKey hash = readHashKey(request);
			byte[] data = contents.get(hash);
			if (data == null) {
				throw new RemoteException("content not stored: " + hash);
			}
			return new ByteArrayMessage(data);
		}
		case 2:
			return new BooleanMessage(contents.containsKey(readHashKey(request)));
		case 18: {
			if (request.get() != 0) {
				AbstractSignedMessage.readMessage(request);
			}
			HashKey hash = readHashKey(request);
			BufferCodec.readIntValue(request);
			KeyKey key = request.get() == 0 ? null : KeyKey.createFromData(request);
			// the file key is new to this content when it was not registered before
			return new QuotaAdjustmentMessage(new KeyOffsetList(), key != null && holders(hash).add(key));
		}
		case 26: {
			KeyKey key = request.get() == 0 ? null : KeyKey.createFromData(request);
			if (request.get() == 0) {
				throw new RemoteException("no chunk");
			}
			HashKey hash = PlainChunk.read(request).getHashKey();
			// answers whether the content is here; a file key asking for it becomes one of its holders
			boolean stored = contents.containsKey(hash);
			if (stored && key != null) {
				holders(hash).add(key);
			}
			return new BooleanFlagMessage(stored);
		}
		default:
			throw new RemoteException("CONTENT stand-in does not answer type " + type);
		}
	}

	/**
	 * Whether the content of this hash is stored (META's approval lists the contents it lacks).
	 */
	public synchronized boolean holds(HashKey hash)
	{
		return contents.containsKey(hash);
	}

	/**
	 * How many contents are stored.
	 */
	public synchronized int count()
	{
		return contents.size();
	}

	private Set<KeyKey> holders(HashKey hash)
	{
		Set<KeyKey> keys = holders.get(hash);
		if (keys == null) {
			keys = new HashSet<KeyKey>();
			holders.put(hash, keys);
		}
		return keys;
	}

	private static HashKey readHashKey(ByteBuffer request)
	{
		if (request.get() == 0) {
			throw new RemoteException("no hash key");
		}
		return HashKey.createFromData(request);
	}
}
