/*
 * Holds an element key with three int counters and writes them to or reads them from a ByteBuffer
 * in one fixed order. It also compares two snapshots field by field.
 */
package app.cache3;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

public class ElementSnapshot {
	public ElementKey key;
	public int stamp;
	public int hits;
	public int misses;
	
	public ElementSnapshot(ElementKey key, int stamp, int hits, int misses) {
		this.key = key;
		this.stamp = stamp;
		this.hits = hits;
		this.misses = misses;
	}
	
	/**
	 * Java evaluates arguments left to right, so the key is read first, then stamp, hits and
	 * misses, which is the same order toBytes writes them.
	 */
	public static ElementSnapshot fromBuffer(ByteBuffer buffer) {
		return new ElementSnapshot(ElementKey.createFromData(buffer),
					buffer.getInt(),
					buffer.getInt(),
					buffer.getInt());
	}
	
	public void toBytes(ByteBuffer buffer) {
		key.toBytes(buffer);
		buffer.putInt(stamp);
		buffer.putInt(hits);
		buffer.putInt(misses);
	}

	/**
	 * Returns true only when the keys are equal and all three counters match; a null other throws
	 * NullPointerException.
	 */
	public boolean matches(ElementSnapshot other) {
		
		if (!key.equals(other.key)) {
			return false;
		}
		if (stamp != other.stamp) {
			return false;
		}
		if (hits != other.hits) {
			return false;
		}
		if (misses != other.misses) {
			return false;
		}
		return true;
	}
}
