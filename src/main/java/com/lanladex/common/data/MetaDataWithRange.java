/*
 * Holds a MetaKeyRange and a boolean flag in SerialObject's block format, where each field is a
 * block tagged by an int field id. getBodySize writes a count byte, then the flag block always and
 * the range block only when set; getSizeHint reads the count back and fills the fields by id.
 */
package com.lanladex.common.data;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class MetaDataWithRange extends SerialObject {
	private MetaKeyRange range;
	private boolean flag;

	public MetaDataWithRange() {
	}

	public short getType() {
		return 2861;
	}

	public int getSizeHint(ByteBuffer buffer) {
		int offset = super.getSizeHint(buffer);
		byte count = buffer.get();
		for (int i=0; i<count; i++) {
			int serialized = BufferCodec.readSerialized(buffer);
			int field = buffer.getInt();
			int start = buffer.position();
			switch (field) {
			case 488558110: {
				ObjectSerializer serializer = ObjectSerializer.INSTANCE;
				{
					// The range is decoded through the shared serialization manager rather than
					// read field by field, and then cast to MetaKeyRange.
					range = (MetaKeyRange) serializer.getSerializationManager().readFrom(buffer);
				}
				break;
			}
			case -407233492: {
				{
					flag = BufferCodec.readBoolean(buffer);
				}
				break;
			}
			// Blocks with unknown ids are kept through addBlock instead of causing a failure.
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
		int lengthPosition = reserveLengthField(buffer, -407233492);
		BufferCodec.putBoolean(flag, buffer);
		patchLength(buffer, lengthPosition);
		if (range != null) {
			count++;
			lengthPosition = reserveLengthField(buffer, 488558110);
			range.toBytes(buffer);
			patchLength(buffer, lengthPosition);
		}
		writeBlocks(buffer, count, countPosition, offset);
		return offset + 1;
	}
}
