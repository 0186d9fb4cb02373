/*
 * Entry that records the removal of a key at a file position. It has type code 2, is always
 * complete, and carries no value. Its getters return null and its length is -1. In the stats it
 * counts as both a removal and a replaced entry.
 */
package solrira.internal.entries;

import java.io.IOException;
import java.io.RandomAccessFile;

import solrira.exception.InvalidDataDatabaseException;
import solrira.internal.index.Stats;

public class RemoveEntry extends Entry {
	public RemoveEntry(byte[] key, long pos) {
		super(key, pos);
	}

	public RemoveEntry(RandomAccessFile raf) throws IOException,
			InvalidDataDatabaseException {
		super(raf);
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void doStats(Stats stats) {
		stats.removes++;
		stats.replacedEntries++;
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public byte[] getValue() {
		return null;
	}

	@Override
	public byte[] get(int start, int length) {
		return null;
	}

	@Override
	public void loadValue() {
	}

	@Override
	public int getValueLength() {
		return -1;
	}
}
