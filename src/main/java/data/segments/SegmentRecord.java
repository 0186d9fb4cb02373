/*
 * Serialized form of a segment: a version byte 0x01, then start and end as 8-byte longs, then end
 * minus start data bytes, which is 17 bytes plus the data. The constructor reads this layout from
 * the buffer's current position and rejects reversed bounds or data longer than the bytes
 * remaining. toBytes writes the same layout back.
 */
package data.segments;

import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;

public class SegmentRecord implements Cloneable {
	private long start;

	private long end;

	private byte[] data;

	public SegmentRecord(ByteBuffer buffer) {
		super();
		byte version = buffer.get();
		// The version byte is checked only when assertions are enabled.
		assert version == 0x01;
		start = buffer.getLong();
		end = buffer.getLong();
		long size = end - start;
		if (end < start || size < 0 || size > buffer.remaining())
			throw new IllegalArgumentException("Invalid segment bounds: start=" + start + ", end=" + end);
		data = new byte[(int) size];
		buffer.get(data);
	}

	public Segment toSegment() {
		return new Segment(start, end, data);
	}

	public void toBytes(ByteBuffer buffer) {
		buffer.put((byte) 0x01);
		buffer.putLong(start);
		buffer.putLong(end);
		buffer.put(data);
	}

	public static SegmentRecord read(ByteBuffer buffer) {
		return new SegmentRecord(buffer);
	}

	/**
	 * super.clone is shallow, so a clone shares the same data array.
	 */
	@Override
	public SegmentRecord clone() {
		try {
			return (SegmentRecord) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
}
