/*
 * Carries a single int, type, that is set by the constructor and serialized as one tagged block.
 * The names and urls tables are fixed two-entry constants and are not written. On reading, type is
 * restored from its tag, and any other tag is passed to addBlock.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class CampusNewsSource extends SerialObject {

	private final String names[] = new String[] {
			"Student Portal", 
			"University Magazine"
	};
	
	private final String urls[] = new String[] {
			"http://student-portal.example/", 
			"http://www.university-magazine.example/"
	};
	
	private int type;
	
	
	/**
	 * Stores sourceNumber as given, with no check against the two-entry tables.
	 */
	public CampusNewsSource(int sourceNumber) {
		this.type = sourceNumber;
	}
	
	@Override
	public short getType() {
		return 1430;
	}


	/**
	 * Leaves type at 0 until getSizeHint sets it from a stream.
	 */
	public CampusNewsSource() {
	}


	@Override
	public int getSizeHint(ByteBuffer input) {
		int version = super.getSizeHint(input);
		byte blockCount = input.get();
		for (int counter = 0; counter < blockCount; counter++) {
			int size = BufferCodec.readLength(input);
			int tag = input.getInt();
			int position = input.position();
			switch (tag) {
			case 3575610:
				this.type = BufferCodec.readIntValue(input);
				break;
			default:
				addBlock(input, size, tag, version);
			}
			readBlock(input, position, size, tag);	
		}
		return version + 1;
	}


	@Override
	public int getBodySize(ByteBuffer buffer) {
		// Writes exactly one block, and always writes it, so blockCount is 1.
		int version = super.getBodySize(buffer);
		byte blockCount = 0;
		int sizeHandle = super.reserveByte(buffer);
		blockCount++;
		int offset = super.reserveLengthField(buffer, 3575610);
		BufferCodec.putInt(this.type, buffer);
		super.patchLength(buffer, offset);
		super.writeBlocks(buffer, blockCount, sizeHandle, version);
		return version + 1;
	}

}
