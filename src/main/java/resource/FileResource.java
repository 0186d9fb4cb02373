/*
 * A resource backed by a file path. Each query builds a new File from the path, so size, times,
 * visibility and availability reflect the disk at call time, and nothing is cached. Only the path
 * string is serialized, as one optional block.
 */
package resource;

import com.lanladex.common.tools.BufferCodec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class FileResource extends Resource {
	private String path;
	
	public boolean isAvailable() {
		return new File(path).exists();
	}

	public FileResource() {
	}
	
	/**
	 * Stores the absolute path, resolved against the current working directory at construction, so
	 * later directory changes do not alter it.
	 */
	public FileResource(File file) {
		this(file.getAbsolutePath());
	}

	public FileResource(String path) {
		this.path = path;
	}

	public InputStream openStream2() throws FileNotFoundException {
		// Throws FileNotFoundException when the file is missing, is a directory or cannot be
		// opened; the caller must close the returned stream.
		return new BufferedInputStream(new FileInputStream(new File(path)));
	}

	public long getSize() {
		// File.length returns 0 for a missing file, so a missing file reports size 0 instead of
		// failing.
		return new File(path).length();
	}

	public String getName() {
		return new File(path).getName();
	}

	public String getPath() {
		return path;
	}

	public long lastModified() {
		// Also 0 when the file does not exist.
		return new File(path).lastModified();
	}

	@Override
	public boolean isHidden() {
		return new File(path).isHidden();
	}

	@Override
	public short getType() {
		return (short)1120;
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
			case 3433509:
				path = BufferCodec.readUtf16String(buffer);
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
		if(path != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, 3433509);
			BufferCodec.writeUtf16String(path, buffer);
			patchLength(buffer, cpt);
		}
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
