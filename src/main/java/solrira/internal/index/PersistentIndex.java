/*
 * Keeps the hash-to-position index in a PersistentTIntLongHashMap backed by the file name plus
 * ".pindex" in the given directory, with a Stats record stored as the map's header. The
 * constructor reads that header and clears the index if the header cannot be parsed or records a
 * size beyond maxPos. If the index is then empty, it imports entries from an Index of the same
 * name and deletes that Index's file. save writes the current stats back as the header.
 */
package solrira.internal.index;

import gnu.trove.PersistentTIntLongHashMap;
import gnu.trove.TIntProcedure;

import java.io.File;
import java.io.IOException;

import solrira.exception.BasicFileOperationDatabaseException;

public class PersistentIndex implements IIndex {
    private static final String SUFFIX = ".pindex";
    private PersistentTIntLongHashMap index;
    private Stats stats;
    private File indexFile;

    public PersistentIndex(File path, String name, long maxPos, int capacity) throws BasicFileOperationDatabaseException {
        try {
            indexFile = new File(path, name + SUFFIX);
            index = new PersistentTIntLongHashMap(indexFile, capacity);
            try {
                stats = new Stats(index.getHeader());
                // A recorded size beyond maxPos means the index refers past the data the caller
                // knows of: header size 5000 with maxPos 4000 discards every entry.
                if (maxPos < stats.size) clear();
            } catch (IOException e) {
                // An unreadable header, such as one with an unsupported Stats version, also
                // restarts from empty stats.
                clear();
            }
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
        // Zero covers a fresh file, a cleared index, or one last saved with size 0; only then is
        // an import attempted.
        if (stats.size == 0) {
            tryConvertExistingInMemoryIndex(path, name, maxPos);
        }
    }

    private void clear() throws IOException {
        stats = new Stats();
        index.clear();
    }

    private void tryConvertExistingInMemoryIndex(File path, String name, long maxPos) throws BasicFileOperationDatabaseException {
        Index memoryIndex = new Index(path, name, maxPos);
        if (memoryIndex.getSize() > 0) {
            // The anonymous visitor cannot throw the checked exception, so it stores the first
            // failure here and returns false to stop the walk.
            final BasicFileOperationDatabaseException[] ex = new BasicFileOperationDatabaseException[1];
            memoryIndex.visitIndex(new TIntProcedure() {

                public boolean execute(int key) {
                    try {
                        put(key, memoryIndex.getPosition(key));
                        return true;
                    } catch (BasicFileOperationDatabaseException e) {
                        ex[0] = e;
                        return false;
                    }
                }
            });
            // Rethrown before deleteFile, so a failed import leaves the old index file in place.
            if (ex[0] != null)
                throw ex[0];
            // Imported entries bring their statistics along, replacing the empty stats.
            stats = memoryIndex.getStats();
        }
        memoryIndex.deleteFile();
    }

    public Stats getStats() {
        return stats;
    }

    public long getPosition(int hash) throws BasicFileOperationDatabaseException {
        try {
            // -1 cannot collide with a stored value, since put asserts that positions are
            // nonnegative.
            if (!index.contains(hash))
                return -1;
            return index.get(hash);
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
    }

    public void put(int hash, long position) throws BasicFileOperationDatabaseException {
        try {
            assert position >= 0;
            index.put(hash, position);
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
    }

    public void save(long size, boolean close) throws BasicFileOperationDatabaseException {
        try {
            // The size is stored in stats and written inside the header, where the constructor
            // later checks it against maxPos.
            stats.size = size;
            index.save(stats.toBytes(), close);
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
    }

    public void rename(String name) throws BasicFileOperationDatabaseException {
        try {
            index.rename(name + SUFFIX);
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
    }

    public void deleteFile() throws BasicFileOperationDatabaseException {
        try {
            index.deleteFile();
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
    }

    public void visitIndex(TIntProcedure visitor) throws BasicFileOperationDatabaseException {
        try {
            index.forEach(visitor);
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
    }

    public int getSize() {
        // Counts map entries, which is separate from the size field in stats.
        return index.size();
    }
}
