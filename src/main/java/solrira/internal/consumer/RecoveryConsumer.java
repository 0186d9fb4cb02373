/*
 * Rebuilds the index from streamed entries: every entry, of any type, is put under its hash with
 * its file position, and its counters are added to the index statistics.
 */
package solrira.internal.consumer;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.internal.entries.Entry;
import solrira.internal.entries.HashFunction;
import solrira.internal.index.IIndex;

public class RecoveryConsumer<K, V> implements IEntryConsumer {
    private HashFunction<K> hash;

    private IIndex index;

    public RecoveryConsumer(HashFunction<K> hash, IIndex index) {
        this.hash = hash;
        this.index = index;
    }

    /**
     * Puts the entry's position into the index and records its stats.
     */
    public boolean consume(Entry entry, long pos) throws BasicFileOperationDatabaseException {
        int hashCode = hash.getHash(entry);
        index.put(hashCode, pos);
        // The entry decides which counters move; an AddEntry, for example, raises addEntries and
        // puts.
        entry.doStats(index.getStats());
        return true;
    }

    public void flush() {
        // do nothing
    }
}
