/*
 * Applies a batch of rename and write-scope changes to keys in a group element's key tree, after
 * switching the tree's current key to an anchor. The change arrays live only in memory, and the
 * body carries no extra blocks, so the effect comes from perform. perform aborts silently when
 * nothing changed.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class AccessUpdateTransaction extends AbstractTransaction {
	/**
	 * Parallel with names and accessScopes: index i in each array describes one key. perform loops
	 * over the length of this array, so the other two must be at least as long.
	 */
	private ElementKey[] targetKeys;
	private String[] names;
	private EWriteAccessScope[] accessScopes;
	private ElementKey anchorKey;

	public AccessUpdateTransaction() {
	}

	/**
	 * Only perform reads these fields. A transaction read back is replayed from its stored
	 * elements, not performed again, so they are not serialized.
	 */
	public AccessUpdateTransaction(GroupElement group, ElementKey anchorKey, ElementKey[] targetKeys,
			String[] names, EWriteAccessScope[] accessScopes) {
		super(group);
		this.anchorKey = anchorKey;
		this.targetKeys = targetKeys;
		this.names = names;
		this.accessScopes = accessScopes;
	}

	@Override
	protected void perform(TransactionElements elements)
			throws ElementUndecryptableException, NullKeyElementException,
			TransactionSilentAbortException {
		GroupElement groupElement = (GroupElement) elements.getOwnElements()[0];
		// The result of the key switch seeds the change flag, so a switch alone is enough to keep
		// the transaction from aborting.
		boolean flag = groupElement.getKeyTree().switchCurrentKey(groupElement.getSigningKey(),
				anchorKey);
		Group group1 = groupElement.getCurrentKey(true);
		for (int i = 0; i < targetKeys.length; ++i) {
			Group group = groupElement
					.resolveKeyState(targetKeys[i], true);
			// The non-short-circuit |= runs both rename and setWriteScope for every key, even
			// after an earlier change, and ORs their boolean results into the flag.
			flag |= group.rename(names[i]);
			flag |= group.setWriteScope(accessScopes[i],
					group1.getInviteKey());
		}
		if (!flag) {
			throw new TransactionSilentAbortException();
		}
	}

	@Override
	public short getType() {
		return (short) 180;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int b = buffer.get();
		for (int i = 0; i < b; ++i) {
			int blockSize = BufferCodec.readSerialized(buffer);
			int blockType = buffer.getInt();
			int position = buffer.position();
			addBlock(buffer, blockSize, blockType, sizeHint);
			readBlock(buffer, position, blockSize, blockType);
		}
		return sizeHint + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodySize = super.getBodySize(buffer);
		int blockIndex = reserveByte(buffer);
		writeBlocks(buffer, (byte) 0, blockIndex, bodySize);
		return bodySize + 1;
	}
}
