/*
 * Holds a file in the element tree with its current record, an optional pending record and a set
 * of displaced records. attach installs new records, announces them to a share collector and
 * resets the blocks. unshare drops the records and returns their chunks. removeRecords promotes
 * the newest displaced record when the current one is downloaded. Records are loaded on demand
 * through the crypto context. Fields are written as tagged, length-prefixed entries in the
 * encrypted buffer by getExtraSize and read back by getSizeHint, so the two must agree on tags.
 */
package app.element;

import actions.LookupAction;
import app.content.FileNode;
import app.cache3.TransactionCache;
import app.transaction3.TransactionElements;
import app.transaction4.BulkKeyTransaction;
import chunk.Chunk;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.TypeCodes;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.elements.structure.fields.BoundedRecordList;
import com.lanladex.domain.meta.exception.ContentsCheckNeededException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import keylinks.KeyLinks;
import keylinks.FileKeyLinks;
import data.segments.SegmentRecord;
import data.segments.StampedReader;
import fetch.ElementResolver;
import files.ShareRequest;
import media.extras.Extras;
import meta.element.MetaElement;
import resource.Resource;
import services.ServiceLocator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;

public class FileElement extends Element {
	private AccessRecord currentMeta;
	private AccessRecord pendingMeta;
	/**
	 * Records displaced by unshare with a collector; null whenever empty.
	 */
	private BoundedRecordList fieldSet;
	private SegmentRecord[] blocks;
	private long size;
	/**
	 * Not written by getExtraSize, so extras are lost on serialization.
	 */
	private transient Extras extras;
	private FileName fileName;
	/**
	 * Raised by each setBlocks and each attach, and written into readers from getBlockData.
	 */
	private int version4;
    /**
     * While set and no current record exists, getMeta throws instead of loading.
     */
    private Resource pendingUpdate;

	public FileElement() {
	}

	public FileElement(FolderElement2 parent, TransactionElements te, FileName fileName, boolean local, long time) {
		this(parent, te, fileName, time, local);
	}
	
	/**
	 * The parent must not already contain te (asserted). The key links are built from this element's
	 * own key and the parent's key info.
	 */
	public FileElement(FolderElement2 parent, TransactionElements te, FileName fileName, long time, boolean local) {
		super(keyFromByte((byte) 18), parent, te, time, local);
		assert !parent.getAccessList().contains(getKey()) : parent;
		this.fileName = fileName;
		// Key links are built from this element's own key and the parent's files key.
		setContentInfo(new FileKeyLinks(getOwnKey(), parent.getContentInfo().getFilesKey()));
	}

	public void setBlocks(SegmentRecord[] blocks, long size) {
		this.version4++;
		this.blocks = blocks;
		setSize(size);
	}

	public int getVersion4() {
		return version4;
	}

    public SegmentRecord[] getBlocks() {
        if (blocks == null) return null;

        // Each record is cloned, so callers cannot alter the stored blocks.
        SegmentRecord[] clones = new SegmentRecord[blocks.length];
        for (int i = 0; i < clones.length; i++) {
            clones[i] = blocks[i].clone();
        }
        return clones;
    }

	public StampedReader getBlockData() {
		// The reader is stamped with size, modified time and version; it is built without blocks
		// when none are set.
		return blocks == null ? new StampedReader(getSize(), getModifiedTime(), getVersion4()) :
				new StampedReader(getSize(), getModifiedTime(), getVersion4(), blocks);
	}
	
    @Override
    public boolean canPublish(boolean couldNotFetch) {
        if (super.canPublish(couldNotFetch) && isContentsValid()) {
            return true;
        }
        else return false;
    }

    public boolean isContentsValid() {
        try {
            // Returns needsRefresh's answer; a needed contents check counts as invalid.
            return needsRefresh();
        }
        catch (ContentsCheckNeededException e) {
            return false;
        }
    }
    
    /** throws if the element is not readable, otherwise attaches the given subtree to its content info */
    @Override
    public void checkReadable(ElementResolver resolver, SymmetricKey treeRoot, KeyLinks subtree) throws KeyLinksException {
        if (!isReadableNow()) {
            throw new KeyLinksException("Element " + this + " is not readable");
        }
        
        // Only reached when the element is readable now.
        getContentInfo().verifyLinks(getOwnKey(), subtree);
    }
	
	public void addBulkKeyTransaction(byte[][] keys, byte[] ivs) {
        try {
            // Fetching the parent throws its ElementException without declaring it.
            if (false) {
                throw (ElementException) null;
            }
            // An empty ivs array means there is nothing to enlist.
            if (!(ivs.length > 0))
                return;

            ContainerElement parent = getParent();
            // A bulk key transaction is enlisted only for a cover image whose parent has no
            // sharing; a failure fetching the parent is swallowed.
            if (!parent.hasSharing() && getFileName().isCoverImage()) {
                new BulkKeyTransaction(parent, keys, ivs).enlist();
            }
        } catch (ElementException e) {
        }
	}

	/**
	 * The parent's files key is consulted only for non-public elements. Any ElementException
	 * yields false.
	 */
	@Override
	public boolean isReadableBy(ElementResolver resolver) {
        try {
            // Resolving parents throws ElementException without declaring it.
            if (false) {
                throw (ElementException) null;
            }
            // Readable by the base rules short-circuits to true.
            if (super.isReadableBy(resolver))
                return true;

            try {
                if (false) {
                    throw (ElementException) null;
                }
                // A public element not readable by the base rules is not readable here.
                if (isPublic())
                    return false;

                // The parent is resolved through the link key pair; readability depends on it
                // having a files key.
                FolderElement2 parent = (FolderElement2) resolver.findElement(this.getLinkKeyPair());
                return parent.getContentInfo().getFilesKey() != null;
            }
            catch (ElementException e1) {
                return false;
            }
        } catch (ElementException e) {
            return false;
        }
	}

	@Override
	public void setFlag4(boolean value) {
		super.setFlag4(value);
        // The flag is mirrored onto the current record's chunk as its marked state.
        if (currentMeta != null)
            currentMeta.getAccess().setMarked(value);
	}

	/**
	 * True when the current record's chunk is not content based (not marked), so no other upload
	 * holds the same content.
	 */
	public boolean isIndividualUpload() {
		return currentMeta != null && !currentMeta.getAccess().isMarked();
	}

	public boolean isRegistered() {
		// Registered only if the current record is registered and flag 1 is clear.
		if (currentMeta != null && currentMeta.isRegistered() && !isFlag1Set())
			return true;
		else
			return false;
	}

	@Override
	public boolean needsRefresh() throws ContentsCheckNeededException {
		// Without a current record, refresh needs the base check plus a key of type 41 in the
		// access list; with one, the base check plus a registered public record.
		if (currentMeta == null) {
			if (super.needsRefresh() && getAccessList().containsType((byte) 41)) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (super.needsRefresh() && currentMeta.isRegisteredPublic()) {
			return true;
		}
		else {
			return false;
		}
	}

	public Chunk[] unshare(ShareRequest collector, boolean fully) {
		// A full unshare removes every type in group G; a partial one keeps the types that also
		// appear in group H.
		if (fully) {
            for (byte type : ElementTypeGroups.typeGroupG)
                getAccessList().removeType(type);
		}
		else {
            for (byte type : ElementTypeGroups.typeGroupG) {
                boolean unshare = true;
                for (byte keep : ElementTypeGroups.typeGroupH)
                    if (keep == type)
                        unshare = false;
                if (unshare)
                    getAccessList().removeType(type);
            }
		}

        setExtras(null);
        // Calls the base setter, bypassing this class's override, so the current record's chunk
        // keeps its marked state.
        super.setFlag4(false);

		if (fieldSet == null) {
			fieldSet = new BoundedRecordList(true);
		}

		// Requires a current record; it receives an updated alternate key, and the returned record
		// is the one kept or released.
		AccessRecord oldRecord = currentMeta.updateAlternateKey(getSubscriber(),
				getWriteKey(), getCreatedTime());

		if (collector != null) {
			// With a collector, the old record is announced with code 3 and kept in fieldSet, so
			// filterRemoved later drops it from the returned chunks.
			collector.addShare(getGroupKeyPair(), oldRecord.getAccess(), (byte) 3);
			oldRecord = fieldSet.put(oldRecord);
		}
		AccessRecord oldPending = pendingMeta;
		currentMeta = null;
		pendingMeta = null;
		// Without a collector, the old current and pending chunks are both returned unless
		// fieldSet already holds them.
		return toAccessList(filterRemoved(oldRecord), filterRemoved(oldPending)).toArray(new Chunk[0]);
	}
	
	private AccessRecord filterRemoved(AccessRecord record) {
		if (record == null) {
			return null;
		}
		else if (fieldSet != null && fieldSet.contains(record)) {
			return null;
		}
		else {
			return record;
		}
	}
	
	public void removeRecords(ShareRequest collector, ArrayList download) {
		// If the current record's chunk was downloaded, the file is fully unshared with no
		// collector, leaving currentMeta null.
		if (download.contains(currentMeta.getAccess())) {
			unshare(null, true);
		}
		if (fieldSet != null) {
			fieldSet.removeAllByKeys(download);
			AccessRecord[] set = fieldSet.getEntries();
			// At least one displaced record must remain after the downloaded keys are removed.
			assert set.length > 0;
			if (currentMeta == null) {
				// The last entry becomes the current record, attached with its alternate key as
				// parent key, then removed from the set.
				AccessRecord newCurrent = set[set.length - 1];
				attach(collector, null, newCurrent.getAlternateKey(), newCurrent, null, null);
				fieldSet.removeByKey(newCurrent.getAccess());
			}
			if (fieldSet.getEntries().length == 0) {
				// An emptied set becomes null, so it is neither serialized nor consulted.
				fieldSet = null;
			}
		}
		// Every path must end with a current record.
		assert currentMeta != null;
        super.setCheckNeeded(false);
	}
	
	/**
	 * Extras of the attached record; null when it has none.
	 */
	public void setExtras(Extras extras) {
		this.extras = extras;
	}

	/**
	 * A changed record replaces the current one: the file is unshared partly first when it has a
	 * record, then the new records are attached.
	 */
	public FolderEntry applyChange(ShareRequest collector, NodeName name, ElementKey parentKey, AccessRecord currentRecord,
					AccessRecord pendingRecord, Extras extras) {
		if (currentMeta != null) {
			// A partial unshare clears both records first, as attach requires.
			unshare(collector, false);
		}
		return attach(collector, name, parentKey, currentRecord, pendingRecord, extras);
	}

	/**
	 * Attaches the records to this element (a fresh copy) and records the actor and time as its
	 * last change.
	 */
	public FolderEntry applyContents(ShareRequest collector, NodeName actor, long time, AccessRecord currentRecord,
					AccessRecord pendingRecord, Extras extras) {
		FolderEntry entry = attach(collector, actor, getWriteKey(), currentRecord, pendingRecord, extras);
		// The parent reference is set a second time, with the given actor and time in place of the
		// record's timestamp.
		updateParentRef(actor, getWriteKey(), time);
		return entry;
	}

	public FolderEntry attach(ShareRequest collector, NodeName name, ElementKey parentKey, AccessRecord currentRecord, 
					AccessRecord pendingRecord, Extras extras) {
		// Requires that both records were cleared first, by unshare or on a fresh element.
		assert currentMeta == null && pendingMeta == null;
		this.currentMeta = currentRecord;
		currentMeta.markShared(true);
		if (collector != null) {
			// Share code 1 marks the current record; code 2 marks the pending one.
			collector.addShare(getGroupKeyPair(), currentMeta.getAccess(), (byte) 1);
		}
		updateParentRef(name, parentKey, currentMeta.getTimestamp());
		if (currentMeta.getAccess().isInlineType())
			setFlag4(true);
		if (pendingRecord != null) {
			pendingMeta = pendingRecord;
			pendingMeta.markShared(true);
			if (collector != null) {
				collector.addShare(getGroupKeyPair(), pendingMeta.getAccess(), (byte) 2);
			}
		}

		// setBlocks raises the version again, so attach raises it by two, for example from 5 to 7.
		version4++;
        // Clearing the pending update lets getMeta load records again.
        pendingUpdate = null;
        // Old blocks no longer match the new record, so they are cleared and the size taken from
        // its chunk.
        setBlocks(null, currentRecord.getAccess().getSize());
		setExtras(extras);

        // A FolderEntry is returned only when the subscriber is of a type in group B.
        return getSubscriber().isOfTypes(ElementTypeGroups.typeGroupB) ? new FolderEntry(this) : null;
	}

	public ArrayList collectAccesses(boolean historic) {
		// The pending record is included only for historic collection; displaced records are
		// always appended.
		ArrayList collected = toAccessList(currentMeta, historic ? pendingMeta : null);
		if (fieldSet != null) {
			collected.addAll(toAccessList(fieldSet.getEntries()));
		}

		return collected;
	}

    @SuppressWarnings("unchecked")
	private ArrayList<Chunk> toAccessList(AccessRecord... set) {
		ArrayList list = new ArrayList();
        for (AccessRecord record : set) {
			// Null records are skipped, so absent current or pending records add nothing.
			if (record != null)
				list.add(record.getAccess());
		}
		return list;
	}

    @SuppressWarnings("unchecked")
	@Override
	public ElementKey findKey(ElementResolver resolver, Set mutables, Set immutables) {
		if (isReadableBy(resolver)) {
			mutables.add(getKey());
			mutables.add(getLinkKey());
            // Immutable keys go to immutables; mutable keys go to mutables unless their element
            // type is 22.
            for (ElementKey k : (ArrayList<ElementKey>) getAllKeys())
                if (k.isImmutable())
                    immutables.add(k);
                else if (k.getElementType() != 22)
                    mutables.add(k);
			// Returns the link key when readable, otherwise null with both sets untouched.
			return getLinkKey();
		}
		else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected SymmetricKey buildKey(TransactionCache cache) {
		FolderElement2 parent = (FolderElement2) cache.findElement(new KeyKey(getSubscriber(), getLinkKey()));
		// The parent is loaded first so its content info is available to derive this element's
		// key.
		parent.loadWith(cache);
		SymmetricKey key = getContentInfo().ratchetKey(parent.getContentInfo(), getOwnKey());
		setKey(key);
		// The key is set before the access elements are created, and each non-null element is then
		// rekeyed with it.
		ArrayList collAccesses = getAccessList().createKeysWithHandler(cache, this,
				getSubscriber(), new MissingElementHandler(this), true, (byte) 32);
		for (MetaElement meta : (ArrayList<MetaElement>)collAccesses) {
			if (meta != null) {
				meta.rekey(key, null);
			}
		}
		return key;
	}

	@Override
	public void rekey(SymmetricKey oldKey, SymmetricKey newKey) {
		assert isReadable();
        // Requires a readable element; flag 0 is set before the link keys are replaced.
        setFlag0();
		getContentInfo().setLinkKeys(getOwnKey(), oldKey, newKey);
	}

	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	@Override
	public FileName getFileName() {
		if (fileName == null)
			setFileName(takePending());
		return fileName != null ? fileName : NodeName.NOT_FOUND;
	}
	
	@Override
	public void setFileName(FileName fileName) {
		this.fileName = fileName;
	}

	@Override
	public FolderElement2 getParent() {
		return (FolderElement2) super.getParent();
	}

	public AccessRecord getPendingMeta() {
		return pendingMeta;
	}

	public AccessRecord getCurrentMeta() {
		return currentMeta;
	}
	

	public AccessRecord getMeta(boolean downloadIfUnavailable)
			throws ElementNeverExistedException {
		if (currentMeta == null) {
            if (pendingUpdate == null) {
                return loadMeta(downloadIfUnavailable);
            }
            else {
                // No current record plus a pending update means the meta cannot be loaded yet.
                throw new ElementNeverExistedException(KeyKey.NULL);
            }
		}

		return currentMeta;
	}

	private AccessRecord loadMeta(boolean download) throws ElementNeverExistedException {
		// Without a type 41 key, the element found by looking up its own key supplies either its
		// current record or its own type 41 key.
		ElementKey key = getAccessList().getKeyOfType((byte) 41);
		if (key == null) {
			LookupAction action = new LookupAction(getOwnKey());
			FileElement reference = (FileElement) getCryptoContext().resolveElement(action, getGroupKeyPair());
			if (reference.getCurrentMeta() != null)
				return reference.getCurrentMeta();
			else
				key = reference.getAccessList().getKeyOfType((byte) 41);
		}

		if (key != null) {
			try {
				// The node lookups pass a needed contents check on without declaring it.
				if (false) {
					throw (ContentsCheckNeededException) null;
				}
				KeyKey rawKey = new KeyKey(getSubscriber(), key);
				// With download the node is opened, otherwise only found; both build a record from
				// its chunk and this element's modified time.
				if (download) {
					FileNode node = (FileNode) getCryptoContext().openElement(
							this, rawKey, true);
					return new AccessRecord(Chunk.create(node, needsRefresh()), 
						node.getElement(), getModifiedTime(), needsRefresh());
				}
				else {
					FileNode node = (FileNode) getCryptoContext().findElement(
							rawKey);
					return new AccessRecord(Chunk.create(node, needsRefresh()), 
						node.getElement(), getModifiedTime(), needsRefresh());
				}
			} catch (ContentsCheckNeededException e) {
				// A needed contents check is reported as an element that never existed.
				throw new ElementNeverExistedException(KeyKey.NULL);
			}
		}
		else {
			throw new ElementNeverExistedException(KeyKey.NULL);
		}
	}


	@Override
	public byte getType2() {
		return TypeCodes.typeOf(getFileName());
	}
	
	@Override
	public FileElement clone() {
		FileElement clone = (FileElement) super.clone();
		clone.currentMeta = currentMeta == null ? null : currentMeta.clone();
		clone.pendingMeta = pendingMeta == null ? null : pendingMeta.clone();
		if (fieldSet != null)
			clone.fieldSet = (BoundedRecordList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(
					ObjectSerializer.INSTANCE.getSerializationManager().toBuffer(fieldSet));
		return clone;
	}
	
	@Override
	public short getType() {
		return 1;
	}

	@Override
	public int getSizeHint(ByteBuffer unenc) {
		int hint = super.getSizeHint(unenc);
		// The field count is one signed byte; getExtraSize writes at most eight fields.
		byte slot = unenc.get();
		for (int i = 0; i < slot; i++) {
			// Each field is a size, an int tag, then its payload; the tags match those written by
			// getExtraSize.
			int size = BufferCodec.readSerialized(unenc);
			int type = unenc.getInt();
			int oldPos = unenc.position();
			switch (type) {
				case 926934164:
					fieldSet = (BoundedRecordList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(unenc);
					break;
				case 106438728:
					int len = BufferCodec.readCompactInt(unenc);
					blocks = new SegmentRecord[len];
					for (int j = 0; j < len; j++) {
						SegmentRecord record = SegmentRecord.read(unenc);
						blocks[j] = record;
					}
					break;
				case 3530753:
					this.size = BufferCodec.readLong(unenc);
					break;
				case -480326002:
                    pendingUpdate = (Resource) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(unenc);
					break;
				case -133575103:
					version4 = BufferCodec.readIntValue(unenc);
					break;
				case 951530617:
					currentMeta = AccessRecord.fromBuffer(unenc);
					break;
				case -1383206285:
					AccessRecord record = AccessRecord.fromBuffer(unenc);
					pendingMeta = record;
					break;
                case 3373707:
					fileName = FileName.read(unenc);
					break;
				default:
					// Unrecognized tags are passed on with their size and type, so fields unknown
					// here are kept.
					addBlock(unenc, size, type, hint);
			}
			// Receives each field's start position and declared size after decoding.
			readBlock(unenc, oldPos, size, type);
		}
		return hint + 1;
	}

	@Override
	public int getExtraSize(ByteBuffer unenc, ByteBuffer enc) {
		int hint = super.getExtraSize(unenc, enc);
		byte slot = 0;
		// One byte is reserved in the plain buffer and a count byte in the encrypted one, both
		// filled once the count is known.
		int pos = reserveByte(unenc);
		int pos3 = reserveFlagByte(enc);
		
		if (currentMeta != null) {
			slot++;
			// Each field reserves a tagged length slot, writes its payload, then patches the
			// length in.
			int pos2 = reserveLengthField(enc, 951530617);
			currentMeta.toBytes(enc);
			patchLength(enc, pos2);
		}
		// Version and size are always written, so the count is 2 to 8; a file with only a name
		// counts 3.
		slot++;
		int pos2 = reserveLengthField(enc, -133575103);
		BufferCodec.putInt(version4, enc);
		patchLength(enc, pos2);
		
		if (fieldSet != null) {
			slot++;
			pos2 = reserveLengthField(enc, 926934164);
			fieldSet.toBytes(enc);
			patchLength(enc, pos2);
		}

        if (pendingUpdate != null) {
            slot++;
            pos2 = reserveLengthField(enc, -480326002);
            pendingUpdate.toBytes(enc);
            patchLength(enc, pos2);
        }

		if (fileName != null) {
			slot++;
			pos2 = reserveLengthField(enc, 3373707);
			fileName.toBytes(enc);
			patchLength(enc, pos2);
		}
		
		if (blocks != null) {
			slot++;
			pos2 = reserveLengthField(enc, 106438728);
			BufferCodec.putVarInt(blocks.length, enc);
            for (SegmentRecord block : blocks)
                block.toBytes(enc);
			patchLength(enc, pos2);
		}
		
		if (pendingMeta != null) {
			slot++;
			pos2 = reserveLengthField(enc, -1383206285);
			pendingMeta.toBytes(enc);
			patchLength(enc, pos2);
		}
		
		slot++;
		pos2 = reserveLengthField(enc, 3530753);
		BufferCodec.putLong(size, enc);
		patchLength(enc, pos2);
		
		// all fields are written to the encrypted buffer, none to the plain one
		writeBlocks(unenc, (byte) 0, pos, hint);
		// The final count is written into the byte reserved at pos3, matching the byte getSizeHint
		// reads first.
		writeEncryptedBlocks(enc, slot, pos3, hint);
		return hint + 1;
	}
}
