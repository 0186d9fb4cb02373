/*
 * Reads bytes by absolute position from a SegmentList and carries a file length, stamp and
 * modification time alongside it. read finds the first segment containing the position and
 * delegates to readFrom, which copies from the segment's array here and can be overridden to read
 * from elsewhere. The file length is the larger of the given length and the highest segment end.
 */
package data.segments;

import java.io.IOException;

public class StampedReader {
	protected SegmentList segments;
	protected long fileLength;
	protected int stamp;
	protected long modTime;

	public StampedReader(long length, long modTime, int stamp, SegmentRecord... a) {
		this(length, modTime, stamp, new SegmentList(a));
	}

	public StampedReader(long length, long modTime, int stamp, SegmentList segments) {
		super();
		this.segments = segments;
		this.stamp = stamp;
		this.modTime = modTime;
		this.fileLength = Math.max(segments.maxEnd(), length);
	}

	/**
	 * -1 means no segment contains the position or starts after it.
	 */
	public long distanceTo(long position) {
		long ret = segments.distanceTo(position);
		if (ret == Long.MAX_VALUE)
			return -1;
		else
			return ret;
	}

	/**
	 * Returns 0 when length is not positive or no segment covers the position. A single call never
	 * reads past the end of the segment it finds.
	 */
	public int read(long position, byte[] buffer, int offset, int length) throws IOException {
		if (length <= 0)
			return 0;
		Segment s = segments.findSegment(position);
		if (s == null)
			return 0;
		else
			return readFrom(position, buffer, offset, length, s);
	}

	protected int readFrom(long position, byte[] buffer, int offset, int length, Segment s) throws IOException {
		return s.copyTo(position, buffer, offset, length);
	}

	public int getStamp() {
		return stamp;
	}

	public long getFileLength() {
		return fileLength;
	}

	public long getSegmentsSize() {
		return segments.totalSize();
	}
	
	public long getModTime() {
		return modTime;
	}
}
