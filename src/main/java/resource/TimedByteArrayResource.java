/*
 * An in-memory resource built from a name, a modification time and bytes. lastModified reports the
 * given time instead of ByteArrayResource's creation time, which the superclass still serializes.
 * Its own level always writes the time and writes the name only when it is set.
 */
package resource;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class TimedByteArrayResource extends ByteArrayResource {
	private String name;
	private long modifiedTime;

	/**
	 * The superclass constructor stores data and stamps creationTime, which lastModified here does
	 * not use.
	 */
	public TimedByteArrayResource(String name, long modifiedTime, byte[] data) {
		super(data);
		this.name = name;
		this.modifiedTime = modifiedTime;
	}

	public String getName() {
		return name;
	}

	public long lastModified() {
		return modifiedTime;
	}

	@Override
	public short getType() {
		return (short)1122;
	}

	/**
	 * Used when the object is filled from a buffer; name is null and modifiedTime 0 until then.
	 */
	public TimedByteArrayResource() {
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
			case 3373707:
				name = BufferCodec.readUtf16String(buffer);
				break;
			case 1225963984:
				modifiedTime = BufferCodec.readLong(buffer);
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
		numFields++;
		int cpt = reserveLengthField(buffer, 1225963984);
		BufferCodec.putLong(modifiedTime, buffer);
		patchLength(buffer, cpt);
		if(name != null) {
			numFields++;
			cpt = reserveLengthField(buffer, 3373707);
			BufferCodec.writeUtf16String(name, buffer);
			patchLength(buffer, cpt);
		}
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
