/*
 * Represents a transfer's full state in thirteen primitive fields, and every one of them is
 * written on each encode. The long constructor fills the fields and passes true to FlaggedMessage;
 * the empty constructor leaves them at zero for getSizeHint to fill. getSizeHint reads a count
 * byte and then one tagged block per field, matching each int id to its field and handing unknown
 * ids to addBlock. getBodySize writes all thirteen blocks in a fixed order, patching each length
 * slot after its value, and then passes the count to writeBlocks.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class TransferState extends FlaggedMessage {

	private long ownerId;
	private int slot;
	private long sizeBytes;
	private long checksum;
	private long timestamp;
	private int flags;
	private int priority;
	private float ratio;
	private boolean connected;
	private int state;
	private int count;
	private long baseId;
	private long parentId;

	/**
	 * The parameter order differs from the field order: timestamp comes before sizeBytes and
	 * checksum, so callers must follow this signature.
	 */
	public TransferState(long ownerId, int slot,
			long timestamp, long sizeBytes, long checksum, int flags,
			int priority, double ratio, boolean connected,
			int state, int count,
			long baseId, long parentId) {
		super(true);
		
		this.ownerId = ownerId;
		this.slot = slot;
		this.timestamp = timestamp;
		this.sizeBytes = sizeBytes;
		this.checksum = checksum;
		this.flags = flags;
		this.priority = priority;
		// ratio arrives as a double and is narrowed to float, so any precision beyond float is
		// lost; for example, 0.1 becomes the nearest float, about 0.100000001.
		this.ratio = (float) ratio;
		this.connected = connected;
		this.state = state;
		this.count = count;
		this.baseId = baseId;
		this.parentId = parentId;
	}

	@Override public short getType() {  return (short) 2929; }

	public TransferState() { }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		// posRes marks where the value begins, before the switch reads it, and is passed to
		// readBlock for each block.
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		// The case order here differs from the write order; only the ids have to match those used
		// in getBodySize.
		case -452170182: {
			checksum = BufferCodec.readLong(buffer);
			break;
		}
		case -355566527: {
			priority = BufferCodec.readIntValue(buffer);
			break;
		}
		case 109757585: {
			state = BufferCodec.readIntValue(buffer);
			break;
		}
		case -579210487: {
			connected = BufferCodec.readBoolean(buffer);
			break;
		}
		case 1177533677: {
			slot = BufferCodec.readIntValue(buffer);
			break;
		}
		case 813125337: {
			ratio = BufferCodec.readFloat(buffer);
			break;
		}
		case 1365693472: {
			flags = BufferCodec.readIntValue(buffer);
			break;
		}
		case -1992012396: {
			parentId = BufferCodec.readLong(buffer);
			break;
		}
		case -1157727943: {
			sizeBytes = BufferCodec.readLong(buffer);
			break;
		}
		case -934964668: {
			count = BufferCodec.readIntValue(buffer);
			break;
		}
		case -735564899: {
			timestamp = BufferCodec.readLong(buffer);
			break;
		}
		case 3599307: {
			ownerId = BufferCodec.readLong(buffer);
			break;
		}
		case -1514046869: {
			baseId = BufferCodec.readLong(buffer);
			break;
		}
			default:
				addBlock(buffer, iType, fieldNr, sizeHint);
				break;
			}
 readBlock(buffer, posRes, iType, fieldNr); }
	return sizeHint + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int res = super.getBodySize(buffer);
		// number of fields written
		byte bc = 0;
		int sizeBytePos = reserveByte(buffer);
		// No bc++ comes before the first block; each later line's bc++ counts the block written
		// just before it.
		int lengthPos = reserveLengthField(buffer, -579210487);
		BufferCodec.putBoolean(connected, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, -1992012396);
		BufferCodec.putLong(parentId, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, 813125337);
		BufferCodec.putFloat(ratio, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, -735564899);
		BufferCodec.putLong(timestamp, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, -452170182);
		BufferCodec.putLong(checksum, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, -1157727943);
		BufferCodec.putLong(sizeBytes, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, 1177533677);
		BufferCodec.putInt(slot, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, -355566527);
		BufferCodec.putInt(priority, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, -934964668);
		BufferCodec.putInt(count, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, 1365693472);
		BufferCodec.putInt(flags, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, 109757585);
		BufferCodec.putInt(state, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, -1514046869);
		BufferCodec.putLong(baseId, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, 3599307);
		BufferCodec.putLong(ownerId, buffer);
		patchLength(buffer, lengthPos);
		// This bc++ counts the ownerId block, bringing bc to 13 before it is passed to writeBlocks
		// with the reserved count position.
		bc++; writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
