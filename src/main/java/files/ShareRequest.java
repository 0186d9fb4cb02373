/*
 * Builds a share request: sized chunks with a parallel list of access entries, each pairing the
 * root key with a shared key and a quantity. It also holds a machine id, an account root key and a
 * read-only flag. The account constructor rejects an account with no free space. Everything is
 * written as tagged blocks, the read-only flag always and first; a list of file key pairs is
 * carried only when decoded from bytes.
 */
package files;

import app.job.ElementKeyPair;
import chunk.Chunk;
import chunk.SizedChunk;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.exception.QuotaExceededException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class ShareRequest extends SerialObject {
	private static final int ID_ACCESS = -1003854816;
	private static final int ID_RDONLY = 85941745;
	private static final int ID_CHUNKS = 95474690;
	private static final int ID_FILES = 97434231;
	private static final int ID_ROOT = 106443605;
	private static final int ID_OWNER = 825312327;

	private ArrayList sharedItems; // ArrayList<Chunk>
	/**
	 * No constructor creates this list, so it is non-null, and written, only after an ID_FILES
	 * block has been decoded.
	 */
	private ArrayList files; // ArrayList<KeyKey>
	private ElementKey rootKey;
	private ArrayList accessEntries; // ArrayList<ElementKeyPair>
	private MachineId machineId;
	private boolean readOnly;

	@Override
	public short getType() {
		return 1415;
	}
	
	public ShareRequest(UserAccount locker, MachineId id, boolean readOnly)
		throws QuotaExceededException {
		// Chains to the flag constructor for the empty lists, then replaces the NULL root key with
		// the account key.
		this(readOnly);
		this.rootKey = locker.getAccountKey();
		this.machineId = id;
		// The quota is checked after the fields are set. A failure throws out of the constructor,
		// so no instance is returned.
		checkQuota(locker);
	}

	public ShareRequest(boolean readOnly) {
		// ElementKey.NULL rather than null, so the ID_ROOT block is written even without an
		// account.
		rootKey = ElementKey.NULL;
		this.readOnly = readOnly;
		accessEntries = new ArrayList();
		sharedItems = new ArrayList();
	}
	
	public void checkQuota(UserAccount locker) throws QuotaExceededException {
		// Zero free space also fails; only a positive amount passes.
		if (locker.getQuota().getFreeSpace() <= 0)
			throw new QuotaExceededException();
	}
	
	/**
	 * Chunks that are not a SizedChunk are ignored without error. Each accepted chunk and its
	 * access entry are appended together, keeping index i of both lists in step; the entry uses
	 * rootKey as it stands at this call.
	 */
	public void addShare(KeyKey sharedKey, Chunk data, byte quantity) {
		if (data instanceof SizedChunk) {
			sharedItems.add(data);
			accessEntries.add(new ElementKeyPair(rootKey, sharedKey, quantity));
		}
	}

	/**
	 * Leaves every list and key null; decoding fills only the blocks that are present.
	 */
	public ShareRequest() {
	}

	@Override
	public int getSizeHint(ByteBuffer source) {
		int result = super.getSizeHint(source);
		byte count = source.get();
		for (int i = 0; i < count; i++) {
			int size = BufferCodec.readSerialized(source);
			int id = source.getInt();
			int start = source.position();
			switch (id) {
			case ID_CHUNKS:
				// Each list block is a count followed by that many elements, and decoding replaces
				// the list.
				int numElements = BufferCodec.readCompactInt(source);
				sharedItems = new ArrayList();
				for (int j = 0; j < numElements; j++) {
					Chunk element = Chunk.readChunk(source);
					sharedItems.add(element);
				}
				break;
			case ID_FILES:
				numElements = BufferCodec.readCompactInt(source);
				files = new ArrayList();
				for (int j = 0; j < numElements; j++) {
					KeyKey element = KeyKey.createFromData(source);
					files.add(element);
				}
				break;
			case ID_OWNER:
				machineId = MachineId.createFromData(source);
				break;
			case ID_ACCESS:
				numElements = BufferCodec.readCompactInt(source);
				accessEntries = new ArrayList();
				for (int j = 0; j < numElements; j++) {
					ElementKeyPair element = ElementKeyPair.readFrom(source);
					accessEntries.add(element);
				}
				break;
			case ID_ROOT:
				rootKey = ElementKey.createFromData(source);
				break;
			case ID_RDONLY:
				readOnly = BufferCodec.readBoolean(source);
				break;
			default:
				addBlock(source, size, id, result);
			}
			readBlock(source, start, size, id);
		}
		return result + 1;
	}

	@Override
	public int getBodySize(ByteBuffer destination) {
		int result = super.getBodySize(destination);
		byte count = 0;
		int mainPos = reserveByte(destination);
		int blockStart;
		
		// the read-only flag is always written
		count++;
		
		blockStart = reserveLengthField(destination, ID_RDONLY);
			BufferCodec.putBoolean(readOnly, destination);
		patchLength(destination, blockStart);

		if (sharedItems != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_CHUNKS);
				int numElements = sharedItems.size();
				BufferCodec.putVarInt(numElements, destination);
				for (Iterator it = sharedItems.iterator(); it.hasNext();) {
					Chunk element = (Chunk) it.next();
					element.toBytes(destination);
					numElements--;
				}
				// Checks that the iteration produced as many chunks as the count written before
				// them.
				assert(numElements == 0);
			patchLength(destination, blockStart);
		}
		
		if (files != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_FILES);
				int numElements = files.size();
				BufferCodec.putVarInt(numElements, destination);
				for (Iterator it = files.iterator(); it.hasNext();) {
					KeyKey element = (KeyKey) it.next();
					element.toBytes(destination);
					numElements--;
				}
				assert(numElements == 0);
			patchLength(destination, blockStart);
		}
		
		if (machineId != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_OWNER);
				machineId.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		if (accessEntries != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_ACCESS);
				int numElements = accessEntries.size();
				BufferCodec.putVarInt(numElements, destination);
				for (Iterator it = accessEntries.iterator(); it.hasNext();) {
					ElementKeyPair element = (ElementKeyPair) it.next();
					element.toBytes(destination);
					numElements--;
				}
				assert(numElements == 0);
			patchLength(destination, blockStart);
		}
		
		// Null only on an instance made by the no-argument constructor with no ID_ROOT block
		// decoded.
		if (rootKey != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_ROOT);
				rootKey.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
