/*
 * An inclusive int range serialized with SerialObject's block format; FULL_RANGE spans every int
 * value. getBodySize writes one block per bound, each tagged by its field id with a length patched
 * afterward, and getSizeHint assigns the bounds by id, so block order on the wire does not matter.
 */
package com.lanladex.common.data;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class MetaKeyRange extends SerialObject {
	private int startInclusive;
	private int endInclusive;
	public final static MetaKeyRange FULL_RANGE = new MetaKeyRange(Integer.MIN_VALUE, Integer.MAX_VALUE);

	public MetaKeyRange(int startInclusive, int endInclusive) {
		this.startInclusive = startInclusive;
		this.endInclusive = endInclusive;
	}

	public String toString() {
		return "MetaKeyRange[" + "startInclusive=" + startInclusive + ", endInclusive=" + endInclusive + "]";
	}

	public short getType() {
		return 2852;
	}

	/**
	 * Both bounds stay at 0 until getSizeHint fills them from a buffer.
	 */
	public MetaKeyRange() {
	}

	public int getSizeHint(ByteBuffer buffer) {
		int offset = super.getSizeHint(buffer);
		byte count = buffer.get();
		for (int i=0; i<count; i++) {
			int serialized = BufferCodec.readSerialized(buffer);
			int field = buffer.getInt();
			int start = buffer.position();
			switch (field) {
			case -1850809430: {
				{
					startInclusive = BufferCodec.readIntValue(buffer);
				}
				break;
			}
			case -1907681455: {
				{
					endInclusive = BufferCodec.readIntValue(buffer);
				}
				break;
			}
			// Unknown field ids are stored through addBlock rather than dropped.
			default: addBlock(buffer, serialized, field, offset);	
			}
			readBlock(buffer, start, serialized, field);
		}
		return offset + 1;
	}

	public int getBodySize(ByteBuffer buffer) {
		int offset = super.getBodySize(buffer);
		byte count = 0;
		int countPosition = reserveByte(buffer);
		count++;
		// The end bound is written before the start bound; readers match blocks by id, not by
		// position.
		int lengthPosition = reserveLengthField(buffer, -1907681455);
		BufferCodec.putInt(endInclusive, buffer);
		patchLength(buffer, lengthPosition);
		count++;
		lengthPosition = reserveLengthField(buffer, -1850809430);
		BufferCodec.putInt(startInclusive, buffer);
		patchLength(buffer, lengthPosition);
		writeBlocks(buffer, count, countPosition, offset);
		return offset + 1;
	}
}
