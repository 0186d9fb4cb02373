/*
 * Sets the open state of a group element's key tree, passing the element's signing key along with
 * the flag.
 */
package app.elements;

import app.access2.GroupElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class SetOpenTransaction extends AbstractTransaction {
	/**
	 * Neither getBodySize nor getSizeHint carries this value, so it exists only in memory.
	 */
	private boolean open;

	@Override
	protected void perform(TransactionElements elements)
			throws ElementUndecryptableException, NullKeyElementException {
		GroupElement groupElement = (GroupElement) elements.getOwnElements()[0];
		// No change check is made here, so unlike AccessUpdateTransaction this never aborts
		// silently.
		groupElement.getKeyTree().setOpen(groupElement.getSigningKey(), open);
	}

	@Override
	public short getType() {
		return (short) 143;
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
		// The block count is written as 0 because this class adds no blocks of its own.
		// getSizeHint hands every block it finds to addBlock.
		writeBlocks(buffer, (byte) 0, blockIndex, bodySize);
		return bodySize + 1;
	}
}
