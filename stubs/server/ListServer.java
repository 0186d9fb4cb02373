package server;

import app.job.ElementKeyPair;
import app.net.address.Address;
import app.upload.KeyOffsetList;

import chunk.SignedChunk;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.BufferCodec;

import fragments.FragmentInfo;
import fragments.FragmentList;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import lists.ListUpdate;
import messages5.FragmentArrayEventMessage;
import messages5.FragmentQueryMessage;
import messages5.QuotaFragmentMessage;
import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the LIST server, which keeps for each file content (by its
 * hash key) the fragment list its uploaders report: which fragment index and digest is stored on
 * which node. The requests are the messages5 ones that protocol.FetchStrategy sends: KeyListMessage
 * (56, fetch) answered by FragmentQueryMessage (57) with the list kept; JobOwnerMessage (16,
 * register file keys for a signed chunk) answered by QuotaFragmentMessage (17: no quota change,
 * the list kept); HashKeyMessage (4, report placed fragments: a ListUpdate) answered by
 * FragmentArrayEventMessage (5) with the list after the update. A content nobody reported has an
 * empty list. As the list server knows its FRAGMENT servers, a fragment reported stored at the
 * address of the stand-in's storage node ({@link StorageNodes}, which answers as one) is kept as on
 * that server, with its node id. Fields are read in the order the messages' toBytes writes them
 * (type byte, then each field behind a presence byte).
 */
public class ListServer implements ServerHandler
{
	private final StandInServer server;
	private final Map<HashKey, FragmentList> lists = new HashMap<HashKey, FragmentList>();

	public ListServer(StandInServer server)
	{
		this.server = server;
	}

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		request.get();
		switch (type) {
		case 56: {
			BufferCodec.readBoolean(request);
			HashKey hash = request.get() == 0 ? null : HashKey.createFromData(request);
			return new FragmentQueryMessage(list(hash));
		}
		case 16: {
			IdentityServer.readSignature(request);
			if (request.get() == 0) {
				throw new RemoteException("no chunk to register");
			}
			HashKey hash = SignedChunk.read(request).getHashKey();
			if (request.get() != 0) {
				for (int n = BufferCodec.readCompactInt(request); n > 0; n--) {
					ElementKeyPair.readFrom(request);
				}
			}
			return new QuotaFragmentMessage(new KeyOffsetList(), list(hash));
		}
		case 4: {
			IdentityServer.readSignature(request);
			HashKey hash = request.get() == 0 ? null : HashKey.createFromData(request);
			if (hash == null || request.get() == 0) {
				throw new RemoteException("no content or fragments in the report");
			}
			FragmentList kept = lists.get(hash);
			if (kept == null) {
				kept = new FragmentList(0);
				lists.put(hash, kept);
			}
			for (FragmentInfo info : ListUpdate.read(request).getAdded().getFragments()) {
				kept.add(onServer(info) ? new FragmentInfo(info.getIndex(), info.getHash(), StorageNodes.NODE_ID, true,
					info.getAddress(), true) : info);
			}
			System.out.println("LIST " + hash + ": " + kept.getStoredCount() + " fragments stored");
			return new FragmentArrayEventMessage(kept.clone());
		}
		default:
			throw new RemoteException("LIST stand-in does not answer type " + type);
		}
	}

	private boolean onServer(FragmentInfo info)
	{
		for (Address node : server.getStorageNodeAddresses()) {
			if (info.getAddress() != null && info.getAddress().isSameAs(node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy of the list kept for the content, empty when none was reported.
	 */
	private FragmentList list(HashKey hash)
	{
		FragmentList kept = hash == null ? null : lists.get(hash);
		return kept == null ? new FragmentList(0) : kept.clone();
	}
}
