/*
 * Holds up to nine access records in increasing timestamp order and returns whatever record a new
 * one displaces. put stamps each record above the last timestamp and appends while there is room.
 * Once the list is full, put drops an entry at index 2 to 7 chosen by pickEvictionIndex and places
 * the new record last. evictionCounter rises with every pick and is serialized with the entries,
 * so the eviction odds carry across a save and reload.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import chunk.Chunk;
import app.element.AccessRecord;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

/** 
 * A list of at most 9 access records, ordered by timestamp.
 * Once the list is full, each new record evicts a randomly chosen entry
 * between index 2 and 7.
 **/
public class BoundedRecordList extends SerialObject {

	private AccessRecord[] entries;
	private int evictionCounter;
	
	
	/**
	 * Starts evictionCounter at 6, so the first pick raises it to 7. The boolean parameter is not
	 * read.
	 */
	public BoundedRecordList(boolean dummy) {
		entries = new AccessRecord[0];
		evictionCounter = 6;
	}
	
	
	public boolean contains(AccessRecord data) {
		return ArrayUtil.contains(entries, data);
	}


	public void removeAllByKeys(ArrayList<Chunk> keys) {
		for (Chunk key : keys) {
			removeByKey(key);
		}
	}


	public void removeByKey(Chunk key) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getAccess().equals(key)) {
				entries = ArrayUtil.removeAt(entries, i, new AccessRecord[entries.length - 1]);
				// Steps back after a removal so the element shifted into slot i is also tested.
				// Without this, two adjacent matches would leave the second one in place.
				i--;
			} 
		}
	}


	public AccessRecord[] getEntries() {
		return entries;
	}
	
	
	/**
	 * The timestamp is the larger of the clock and the last timestamp plus one. For example, with
	 * a last timestamp of 1000, a clock of 990 gives 1001 and a clock of 1200 gives 1200.
	 */
	public AccessRecord put(AccessRecord accessRecord) {
		
		// keep the timestamps strictly increasing
		accessRecord.setTimestamp(Math.max(
				(entries.length == 0 ? 0 : entries[entries.length-1].getTimestamp()) + 1,
				ClockSync.getTimeMillis()));
		assert entries.length == 0 || entries[entries.length-1].getTimestamp() < accessRecord.getTimestamp();
		
		if (entries.length < 9) {
			entries = ArrayUtil.append(entries, accessRecord, new AccessRecord[entries.length + 1]);
			return null;
			
		} else {
			int index = pickEvictionIndex();

			AccessRecord evicted = entries[index];

			// remove the chosen element and append the new one
			System.arraycopy(entries, index + 1, entries, index,
					entries.length - index - 1);
			entries[entries.length - 1] = accessRecord;
			
			return evicted;
		}
	}
	
	
	private int pickEvictionIndex() {
		final int keepLatest = 2;
		final int n = 6;
		Random rand = CommonUtils.random;
		// Each of up to six rounds stops at the first uniform draw above (1/c)^(1/6), and round i
		// returns index 7 - i. For c = 8 the threshold is about 0.707, so a round stops with
		// chance about 0.29. Indices 0, 1 and 8 are never returned.
		double threshold = Math.pow((1.0 / ++evictionCounter), (1.0 / n));
		for (int i = 0; i < n; i++) {
			double p = rand.nextDouble();
			if (p > threshold) {
				return (n - i - 1) + keepLatest; // element chosen for eviction
			}
		}
		// When all six draws miss, the method tries again, and the retry raises evictionCounter
		// once more.
		return pickEvictionIndex();
	}

	
	@Override
	public short getType() {
		return 1007;
	}

	public BoundedRecordList() {
		
	}
	
	@Override
	public int getSizeHint(ByteBuffer input) {
		// Reads a block count, then for each block a length, an int tag and the contents. Known
		// tags fill entries or evictionCounter, other tags go to addBlock, and readBlock is called
		// after every block with its start and size.
		int version = super.getSizeHint(input);
		byte blockCount = input.get();
		for (int counter = 0; counter < blockCount; counter++) {
			int size = BufferCodec.readLength(input);
			int tag = input.getInt();
			int position = input.position();
			switch (tag) {
			case 102977465:
				int length = BufferCodec.readCompactInt(input);
				this.entries = new AccessRecord[length];
				for (int i = 0; i < length; i++) {
					AccessRecord value = AccessRecord.fromBuffer(input);
					this.entries[i] = value;
				}
				break;
			case 707517898:
				this.evictionCounter = BufferCodec.readIntValue(input);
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
		// Reserves a byte for the block count and always writes the counter block. The entries
		// block is written only when entries is non-null. Each block's length is reserved before
		// its contents and patched afterwards, so the size need not be known up front.
		int version = super.getBodySize(buffer);
		byte blockCount = 0;
		int sizeHandle = super.reserveByte(buffer);
		blockCount++;
		int offset = super.reserveLengthField(buffer, 707517898);
		BufferCodec.putInt(this.evictionCounter, buffer);
		super.patchLength(buffer, offset);
		if (this.entries != null) {
			blockCount++;
			offset = super.reserveLengthField(buffer, 102977465);
			BufferCodec.putVarInt(this.entries.length, buffer);
			for (AccessRecord value : entries) {
				value.toBytes(buffer);
			}
			super.patchLength(buffer, offset);
		}
		super.writeBlocks(buffer, blockCount, sizeHandle, version);
		return version + 1;
	}

	

}
