package app.transactions;

import app.transaction3.TransactionElements;
import app.element.FolderElement;
import app.element.FolderEntry;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Posts folder entries into a folder, opening a fresh overflow folder when the chosen one cannot
 * take more. perform picks the target folder, replaces it with a new child when needed, and places
 * each entry through placeItem. When a new folder was chosen, it also moves entries out of the
 * parent up to the remaining capacity. Only the targets array is serialized.
 */
public class PostItemsTransaction extends AbstractTransaction {
	
	private FolderEntry[] targets;
	/**
	 * Null means the parent itself receives the entries. Otherwise the entries go to the folder
	 * with this key under the parent's subscriber.
	 */
	ElementKey folderKey;

	public PostItemsTransaction(FolderElement folder, FolderEntry[] targets) {
		super(folder);

		this.targets = targets;
	}
	
	@Override
	protected void addTargetFinders(ArrayList targetFinders) {
		super.addTargetFinders(targetFinders);
		targetFinders.add(new TrackedElementFinder(this));
	}

	@Override
	protected void perform(TransactionElements dataSet) {
		try {
			FolderElement parent = (FolderElement) dataSet.getOwnElements()[0];
			FolderElement targetFolder;
			if (folderKey == null) {
				parent.refreshChildren();
				targetFolder = parent;
			}
			else {
				targetFolder = (FolderElement) dataSet.findElement(new KeyKey(parent.getSubscriber(), folderKey));
			}
			// A full folder, or one whose access list holds a key of type 25, is replaced by a new
			// folder. The new folder is added to the parent's keys, set as the parent's target and
			// stored.
			if (targetFolder.isFull() || targetFolder.getAccessList().getKeyOfType((byte) 25) != null) {
				// The name counts from the parent's change count. Example: a count of 4 gives
				// "Posted Items 5".
				targetFolder = new FolderElement(parent, dataSet, new NodeName("Posted Items " + (parent.getChangeCount() + 1)), parent.getParentKey());
				parent.getAccessList().addKey(targetFolder.getKey());
				parent.setTargetKey(targetFolder.getKey());
				dataSet.addElement(targetFolder);
			}
			ArrayList childInfo = targetFolder.listChildInfo();
			for (FolderEntry fe : targets) {
				placeItem(targetFolder, childInfo, fe);
			}
			if (parent != targetFolder) {
				// Draws only as many children from the parent as the new folder still has room
				// for.
				for (FolderEntry fe : parent.takeChildren(targetFolder.remainingCapacity())) {
					placeItem(targetFolder, childInfo, fe);
				}
			}
		}
		catch (InvalidFileNameException e) {
			// A bad file name becomes an unchecked error, because perform declares no checked
			// exceptions.
			throw new ApplicationRuntimeException(e);
		}
	}

	/**
	 * When setSuccessor refuses the entry, the entry is committed under a name unique within
	 * childInfo. Recording that name in childInfo makes later entries in the same run avoid it
	 * too.
	 */
	private void placeItem(FolderElement parent, ArrayList childInfo, FolderEntry fe) {
		if (!parent.setSuccessor(fe)) {
			FileName name = fe.getName();
			FileName newName = name.makeUnique(childInfo);
			// A new copy is made only when the name actually changed.
			if (!name.equals(newName)) {
				fe = fe.withName(newName);
			}
			parent.finishCommit(fe);
			childInfo.add(new KeyedRef(fe.getName(), fe.getEntryKey()));
		}
	}

	@Override
	public short getType() {
		return 167;
	}

	// ----------------------------------------------------------------------------------------
	// BEGIN_CODE_GEN -- Do not modify the following section
	// ----------------------------------------------------------------------------------------
	static final int st$targets = 0x4a323c78;
	/**
	 * Used for deserialization. targets is filled from its tagged block.
	 */
	public PostItemsTransaction() {
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		final int $OFFSET = super.getSizeHint(buffer);
		final int $nparms = buffer.get();
		for (int $i = 0; $i < $nparms; $i += 1) {
			final int $len = BufferCodec.readSerialized(buffer);
			final int $tag = buffer.getInt();
			final int $start = buffer.position();
			switch ($tag) {

			case st$targets: {
				final int $p0_len = BufferCodec.readCompactInt(buffer);
				this.targets =
				new FolderEntry[$p0_len];
				for (int $p0_i = 0; $p0_i < $p0_len; $p0_i += 1) {
					final FolderEntry $e$p0 = FolderEntry.readEntry(buffer);
					this.targets[$p0_i] = $e$p0;
				}
				break;
			}

			default:
				addBlock(buffer, $len, $tag, $OFFSET);
				break;
			}
			readBlock(buffer, $start, $len, $tag);
		}
		return $OFFSET + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		final int $OFFSET = super.getBodySize(buffer);
		byte $nparms = 0;
		final int $nparms_pos = reserveByte(buffer);
		if (this.targets != null) {
			$nparms += 1;
			final int $len_pos = reserveLengthField(buffer, st$targets);
			BufferCodec.putVarInt(this.targets.length, buffer);
			for (final FolderEntry $e : this.targets) {
				$e.toBytes(buffer);
			}
			patchLength(buffer, $len_pos);
		}

		writeBlocks(buffer, $nparms, $nparms_pos, $OFFSET);

		return $OFFSET + 1;
	}

}
