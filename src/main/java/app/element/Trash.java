/*
 * Folder element for deleted items; it has no regular child types, so inherited searches visit
 * nothing. trashTree holds the keys counted as trash children, trashCount counts further deleted
 * items outside it, and trashSize sums the sizes of files moved in. The track methods keep these
 * three in step as items are deleted, restored or purged. All three are serialized in the header
 * block.
 */
package app.element;

import app.element3.ElementKeySet;
import app.transaction3.TransactionElements;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Trash extends FolderElement2 {

	/**
	 * Keys reported as the trash's children.
	 */
	private ElementKeySet trashTree;
	/**
	 * Total bytes of deleted files; trackRemoved keeps it from going below zero.
	 */
	private long trashSize;
	/**
	 * Deleted items not counted through trashTree; getItemCount adds it to the tree size.
	 */
	private long trashCount;

	public Trash(FolderElement2 parent, TransactionElements ts)
			throws InvalidFileNameException {
		super(keyFromByte((byte) 27), parent, ts, new NodeName("Trash"),
				ClockSync.getTimeMillis(), false);
		trashTree = new ElementKeySet();
		trashSize = 0;
	}

	@Override
	public byte[] getChildTypes() {
		return new byte[0];
	}

	@Override
	public int countChildren(boolean includeHidden) {
		// includeHidden does not change the count.
		return trashTree.getKeys().length;
	}

	@Override
	public ArrayList getChildren(boolean includeHidden) {
		// Lists typeGroupD keys of trashTree with 5000 passed as the limit.
		return trashTree.getKeysOfTypesLimited(5000, true,
				ElementTypeGroups.typeGroupD);
	}

	/**
	 * Registers the deletion of an element in the trash counters.
	 * 
	 * @param deleted
	 * @param container
	 */
	public void trackAdded(Element deleted, ContainerElement container) {
		// An element whose container is already deleted adds one to trashCount. Otherwise its key
		// joins trashTree, and trashCount grows by the value indexOfKeys returns for the keys in
		// the element's access list.
		if (container.isDeleted()) {
			trashCount++;
		} else {
			int depth = this.trashTree.indexOfKeys(deleted.getAccessList()
					.getKeys());
			trashCount += depth;
			this.trashTree.addKey(deleted.getKey());
		}
		if (deleted instanceof FileElement) {
			FileElement file = (FileElement) deleted;
			trashSize += file.getSize();

		}
	}

	/**
	 * Unregisters an element that is restored from the trash.
	 * 
	 * @param restored
	 */
	public void trackRemoved(Element restored) {
		// A key that was not in the tree still lowers trashCount by one. With assertions enabled
		// the assert fails before that happens.
		int removed = this.trashTree.removeKey(restored.getKey());
		if (removed == 0) {
			assert false : "restore should always start at root of deletions";
			trashCount--;
		}
		ArrayList<ElementKey> nodeKeys = restored
				.getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupD);
		// Each typeGroupD key of the restored element that addKey reports as newly added to
		// trashTree lowers trashCount by one.
		for (ElementKey key : nodeKeys) {
			if (this.trashTree.addKey(key)) {
				trashCount--;
			}
		}
		if (restored instanceof FileElement) {
			FileElement file = (FileElement) restored;
			trashSize -= file.getSize();
			if (trashSize < 0)
				trashSize = 0;
		}
	}

	/**
	 * Unregisters elements that are permanently deleted.
	 * 
	 * @param needCleaning
	 * @param totalSize
	 */
	public void trackPurged(ElementKey[] needCleaning, long totalSize) {
		// Example: purging 5 keys where indexOfKeys returns 2 lowers trashCount by 3. The given
		// total size is subtracted from trashSize.
		int numRemoved = this.trashTree.indexOfKeys(needCleaning);
		trashCount = trashCount - needCleaning.length + numRemoved;
		trashSize -= totalSize;
	}

	public long getTrashSize() {
		return trashSize;
	}

	public long getItemCount() {
		return countChildren(true) + trashCount;
	}

	@Override
	public boolean hasChildren(boolean includeHidden) {
		if (countChildren(includeHidden) > 0)
			return true;
		return false;
	}

	@Override
	public Trash clone() {
		Trash clone = (Trash) super.clone();
		// The key set is cloned so later tracking on the clone leaves the original's tree
		// unchanged.
		clone.trashTree = this.trashTree == null ? null : this.trashTree
				.clone();
		return clone;
	}

	@Override
	public short getType() {
		return 27;
	}

	public Trash() {
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int cl = super.getSizeHint(buffer);
		byte mco = buffer.get();
		for (int i = 0; i < mco; i++) {
			int sz = BufferCodec.readSerialized(buffer);
			int co = buffer.getInt();
			int pos = buffer.position();
			switch (co) {
			case 819712890:
				trashTree = ElementKeySet.fromBuffer(buffer);
				break;
			case -1118187590:
				trashSize = BufferCodec.readLong(buffer);
				break;
			case 145606968:
				trashCount = BufferCodec.readLong(buffer);
				break;

			default:
				skipUnknownField(buffer, sz, co, cl);
			}
			checkFieldEnd(buffer, pos, sz, co);
		}
		return cl + 1;
	}

	@Override
	public int getExtraSize(ByteBuffer headerBuffer, ByteBuffer contentBuffer) {
		int count = super.getExtraSize(headerBuffer, contentBuffer);

		byte recordQuantity1 = 0;
		byte recordQuantity2 = 0;
		int totalSize = beginHeader(headerBuffer);
		int cSize = beginContent(contentBuffer);

		// trashCount and trashSize are written every time, and trashTree only when set. The
		// content block stays empty, with a count of 0.
		recordQuantity1++;
		int pos = beginField(headerBuffer, 145606968);
		BufferCodec.putLong(trashCount, headerBuffer);
		endField(headerBuffer, pos);

		if (trashTree != null) {
			recordQuantity1++;
			pos = beginField(headerBuffer, 819712890);
			trashTree.toBytes(headerBuffer);
			endField(headerBuffer, pos);
		}

		recordQuantity1++;
		pos = beginField(headerBuffer, -1118187590);
		BufferCodec.putLong(trashSize, headerBuffer);
		endField(headerBuffer, pos);

		endHeader(headerBuffer, recordQuantity1, totalSize, count);
		endContent(contentBuffer, recordQuantity2, cSize, count);
		return count + 1;
	}

}
