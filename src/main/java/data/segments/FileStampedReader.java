/*
 * Serves StampedReader reads from a RandomAccessFile instead of the segments' byte arrays. Once a
 * segment covering the position is found, its bounds cap the read, and the bytes come from the
 * file at that absolute position.
 */
package data.segments;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileStampedReader extends StampedReader implements Cloneable {
	private RandomAccessFile file;

	public FileStampedReader(long length, long modTime, int stamp, SegmentList segments, RandomAccessFile file) {
		super(length, modTime, stamp, segments);
		this.file = file;
	}

	@Override
	protected int readFrom(long position, byte[] buffer, int offset, int length, Segment s) throws IOException {
		return s.readFrom(file, position, buffer, offset, length);
	}

}
