/*
 * Counts favorites per element key in a map from the key's long form to a byte count. favorite and
 * unfavorite report whether the key entered or left the set. The serialized form is a version
 * byte, a count and the keys only, so reading it back restores every count as 1. notifyDifferences
 * walks the keys with collector callbacks, against another counter's keys when one is given.
 */
package app.element;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import gnu.trove.TLongByteHashMap;

import java.nio.ByteBuffer;
import listener.TimeListener;

public class FavoriteCounter implements Cloneable {

	private TLongByteHashMap counts;

	public FavoriteCounter() {
		counts = new TLongByteHashMap();
	}
	
	public FavoriteCounter(ByteBuffer buffer) {
		byte version = buffer.get();
		assert version == 1;
		int size = BufferCodec.readCompactInt(buffer);
		counts = new TLongByteHashMap(size);
		for (int i = 0; i < size; i++) {
			// Only keys are stored, so a key favorited three times comes back with count 1.
			counts.put(buffer.getLong(), (byte) 1);
		}
	}
	
	private FavoriteCounter(TLongByteHashMap counts) {
		this.counts = counts;
	}
	
	public boolean favorite(ElementKey key) throws TransactionExecutionException {
		long lRep = key.toLong();
		byte count = counts.get(lRep);
		// get yields 0 for an absent key, which takes the insert branch and returns true.
		if (count > 0) {
			// A count of 100 throws, so a count rises at most from 99 to 100 and stays within byte
			// range.
			if (count > 99) {
				throw new TransactionExecutionException("Cannot favorite the same item more than 100 times");
			}
			counts.adjustValue(lRep, (byte) 1);
			return false;
		}
		else {
			counts.put(lRep, (byte) 1);
			return true;
		}
	}
	
	public boolean contains(ElementKey key) {
		return counts.containsKey(key.toLong());
	}

	public boolean unfavorite(ElementKey key) {
		long lRep = key.toLong();
		// Only a count of exactly 1 removes the key and returns true; higher counts drop by one
		// and return false.
		if (counts.get(lRep) == 1) {
			counts.remove(lRep);
			return true;
		}
		else {
			counts.adjustValue(lRep, (byte) -1);
			return false;
		}
	}
	
	public void notifyDifferences(FavoriteCounter other, TimeListener listener) {
		if (other == null) {
			counts.forEachKey(new KeyCollector2(this, listener));
		}
		else {
			TLongByteHashMap otherCounts = other.counts;
			counts.forEachKey(new FilteringKeyCollector(this, otherCounts, listener));
			otherCounts.forEachKey(new LongForwarder(this, listener));
		}
	}
	
	public void toBytes(ByteBuffer result) {
		// Version byte 1, which the reading constructor asserts.
		result.put((byte) 1);
		BufferCodec.putVarInt(counts.size(), result);
		counts.forEachKey(new LongBufferWriter(this, result));
	}
	
	public static FavoriteCounter fromBuffer(ByteBuffer buffer) {
		return new FavoriteCounter(buffer);
	}
	
	@Override
	public FavoriteCounter clone() {
		// Clones the map, so changes to the clone's counts do not reach this counter.
		return new FavoriteCounter((TLongByteHashMap) counts.clone());
	}
	
}
