/*
 * Applies a new block list and size to a file, but only when the file's version still matches the
 * version captured at construction; otherwise it fails with an execution error naming the file.
 * Commit publishes a CONTENT_CHANGED event for the first updated element. No field of this class
 * is serialized: the body holds the base data and a zero field count.
 */
package transactions;

import app.element.FileElement;
import app.transaction3.TransactionElements;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import data.segments.SegmentRecord;

import meta.element.MetaElement;

import java.nio.ByteBuffer;

import transaction3.AbstractTransaction;

public class ContentChangeTransaction extends AbstractTransaction {
	private long stamp;
	private int version;
	private long size;
	private SegmentRecord[] chunks;

	public ContentChangeTransaction(FileElement file, long stamp, int version, long size, SegmentRecord[] chunks) {
		super(file);
		this.stamp = stamp;
		this.version = version;
		this.size = size;
		this.chunks = chunks;
	}

	public ContentChangeTransaction() {
	}

	@Override
	protected void perform(TransactionElements elements) throws TransactionExecutionException {
		FileElement file = (FileElement) elements.getOwnElements()[0];
		// A transaction built at version 3 and applied to a file now at version 4 throws, leaving
		// the file unchanged.
		if (this.version == file.getVersion4()) {
			// The parent reference is updated before the blocks are replaced, using this
			// transaction's owner, target key and stamp.
			file.updateParentRef(this.getOwner2(), this.getTargetKey(), this.stamp);
			file.setBlocks(this.chunks, this.size);
		}
		else {
			throw new TransactionExecutionException("Could not save changes to "+file.getName()+" since it was modified concurrently.");
		}
	}

	@Override
	protected void publishTo(MetaElement[] updated, MetaElement[] pred, EventManager eventManager) {
		eventManager.postEvent(updated[0], null, EEventType.CONTENT_CHANGED);
	}

	@Override
	public short getType() {
		return 112;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int origPosition = super.getSizeHint(buffer);
		byte numExtraFields = buffer.get();
		for (int i = 0 ; i <  numExtraFields ; i++) {
			int ser = BufferCodec.readSerialized(buffer);
			int fid = buffer.getInt();

			int marker = buffer.position();
			// Every field id is unknown here, so each one goes to readUnknownField.
			readUnknownField(buffer, ser, fid, origPosition);
			
			finishField(buffer, marker, ser, fid);
		}
	
		return origPosition + 1;
	}
	
	@Override
	public int getBodySize(ByteBuffer buffer) {
		int origPosition = super.getBodySize(buffer);
		int newpos = reserveFieldCount(buffer);
		writeFieldCount(buffer, (byte)0, newpos, origPosition);
		return origPosition + 1;
	}	
}
