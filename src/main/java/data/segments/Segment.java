/*
 * Describes one byte range [start, end) of a file together with its bytes held in memory. copyTo
 * reads from the array and readFrom reads from a file, and both stop at the segment end.
 * distanceTo and remainingFrom let SegmentList locate and rank segments by position.
 */
package data.segments;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Segment implements Cloneable {
	private long start;
	private long end;
	private byte[] data;

	public Segment(long start, long end, byte[] data) {
		super();
		assert end > start;
		this.start = start;
		this.end = end;
		this.data = data;
	}

	public long size() {
		return end - start;
	}

	public int copyTo(long position, byte[] buffer, int offset, int length) {
		assert position >= start;
		assert position < end;
		// With start 100, end 200, position 150 and length 80, at most 50 bytes are copied,
		// starting at data index 50.
		int toread = Math.min(length, (int) (end - position));
		System.arraycopy(data, (int) (position - start), buffer, offset, toread);
		return toread;
	}

	public int readFrom(RandomAccessFile file, long position, byte[] buffer, int offset, int length) throws IOException {
		assert position >= start;
		assert position < end;
		int toread = Math.min(length, (int) (end - position));
		file.seek(position);
		return file.read(buffer, offset, toread);
	}

	public long distanceTo(long position) {
		if (start > position)
			return start - position;
		else if (end <= position)
			return Long.MAX_VALUE;
		else
			return 0;
	}

	/**
	 * Returns -1 when the position is before start and 0 when it equals end. findSegment accepts
	 * only positive values, so end itself is not part of the segment.
	 */
	long remainingFrom(long position) {
		if (position >= start)
			return end - position;
		else
			return -1;
	}
	public long getEnd() {
		return end;
	}
}
