package app.cache3;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

/**
 * The snapshot of one element (key, stamp and counters) as the messages and transactions carry
 * it; read back as this type.
 */
public class CacheEntry extends ElementSnapshot {

	public CacheEntry(ElementKey key, int stamp, int hits, int misses) {
		super(key, stamp, hits, misses);
	}

	public static CacheEntry fromBuffer(ByteBuffer buffer) {
		// Arguments are evaluated left to right, in the order toBytes writes them.
		return new CacheEntry(ElementKey.createFromData(buffer),
					buffer.getInt(),
					buffer.getInt(),
					buffer.getInt());
	}
}
