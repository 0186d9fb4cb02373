/*
 * Base for readable resources. Subclasses say how to open, size, name and date the content. The
 * base supplies default prepare and release hooks, value equality and a serialized level with no
 * fields of its own. Equality uses name, size and modification time, so resources of different
 * subclasses can compare equal.
 */
package resource;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;
import media.metadata.MetadataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public abstract class Resource extends SerialObject implements MetadataSource {
	public abstract InputStream openStream2() throws IOException;

	/**
	 * The stream of the metadata readers: the same as openStream2.
	 */
	public InputStream openStream() throws IOException {
		return openStream2();
	}
	public abstract long getSize();
	public abstract String getName();
	public abstract long lastModified();
	public abstract boolean isHidden();
	public abstract boolean isAvailable();

	/**
	 * Throws when isAvailable is false; an override such as UrlResource.prepare skips this check
	 * unless it calls super.
	 */
	public void prepare() throws IOException {
		if (!isAvailable())
			throw new IOException(getName() + " unavailable");
	}

	public void release() {
	}

	public String getPath() {
		return null;
	}

	@Override public boolean equals(Object obj) {
		if (!(obj instanceof Resource))
			return false;
		Resource res = (Resource)obj;
		// Uses instanceof rather than a class check, so a file resource and a byte-array resource
		// with the same name, size and time are equal; hashCode uses the same three values to stay
		// consistent.
		return Objects.equals(getName(), res.getName()) && res.getSize()==getSize() && res.lastModified()==lastModified();
	}

	@Override public int hashCode() {
		return Objects.hash(getName(), getSize(), lastModified());
	}

	@Override public String toString() {
		// The last value is the current time, so the string can change between calls on an
		// unchanged object.
		return getName() + ", " + getSize() + ", " + lastModified() + ", " + System.currentTimeMillis();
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
			// With no fields at this level, every block is passed to addBlock.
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
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
