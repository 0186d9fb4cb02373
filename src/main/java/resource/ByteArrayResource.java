/*
 * An in-memory resource whose content is a byte array held by reference. It always reports itself
 * as available and not hidden, and its modification time is the clock reading taken when it was
 * built from data. Subclasses supply the name. Its serialized level is the array, as a length
 * prefix plus raw bytes, followed by the creation time.
 */
package resource;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.tools.BufferCodec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class ByteArrayResource extends Resource {
	private byte[] data;

	public boolean isAvailable() {
		return true;
	}

	private long creationTime;

	/**
	 * Leaves data null and creationTime 0 until the fields are read from a buffer.
	 */
	public ByteArrayResource() {
	}

	/**
	 * The array is not copied, so later writes to its elements change what openStream2 yields.
	 */
	public ByteArrayResource(byte[] data) {
		this.data = data;
		this.creationTime = ClockSync.getTimeMillis();
	}

	@Override public InputStream openStream2() {
		return new ByteArrayInputStream(data);
	}

	public long getSize() {
		return data.length;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public long lastModified() {
		return creationTime;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int bodyEnd = super.getSizeHint(buffer);
		byte numFields = buffer.get();
		for(int i=0; i<numFields; i++) {
			int blockLength = BufferCodec.readSerialized(buffer);
			int fieldId = buffer.getInt();
			int blockStart = buffer.position();
			switch (fieldId) {
			case 108290:
				creationTime = BufferCodec.readLong(buffer);
				break;
			case 3076010:
				// The length prefix sizes a new array, and buffer.get fills it completely from the
				// current position.
				data = new byte[BufferCodec.readCompactInt(buffer)];
				buffer.get(data);
				break;
			default: {
				addBlock(buffer, blockLength, fieldId, bodyEnd);
			}
			}
			readBlock(buffer, blockStart, blockLength, fieldId);
		}
		return bodyEnd + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodyEnd = super.getBodySize(buffer);
		byte numFields = 0;
		int numFieldsOffset = reserveByte(buffer);
		if(data != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, 3076010);
			BufferCodec.putVarInt(data.length, buffer);
			buffer.put(data);
			patchLength(buffer, cpt);
		}
		// The creation time is written on every call, even when data is null.
		numFields++;
		int cpt = reserveLengthField(buffer, 108290);
		BufferCodec.putLong(creationTime, buffer);
		patchLength(buffer, cpt);
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
