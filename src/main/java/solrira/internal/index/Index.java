package solrira.internal.index;

import gnu.trove.TIntLongHashMap;
import gnu.trove.TIntLongProcedure;
import gnu.trove.TIntProcedure;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import solrira.exception.BasicFileOperationDatabaseException;

/**
 * The older index: held wholly in memory and written to <name>.index on save as the Stats followed
 * by the entry count and the (hash, position) pairs. A file recorded for more data than there is
 * now is not loaded.
 */
public class Index implements IIndex {
    private static final String SUFFIX = ".index";
    private File indexFile;
    private TIntLongHashMap index = new TIntLongHashMap();
    private Stats stats = new Stats();

    public Index(File path, String name, long maxPos) throws BasicFileOperationDatabaseException {
        indexFile = new File(path, name + SUFFIX);
        if (indexFile.exists()) {
            try {
                DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile)));
                try {
                    Stats loaded = new Stats(dis);
                    if (loaded.size <= maxPos) {
                        int count = dis.readInt();
                        for (int i = 0; i < count; i++) {
                            int hash = dis.readInt();
                            index.put(hash, dis.readLong());
                        }
                        stats = loaded;
                    }
                } finally {
                    dis.close();
                }
            } catch (IOException e) {
                // an unreadable file gives an empty index
                index.clear();
                stats = new Stats();
            }
        }
    }

    public Stats getStats() {
        return stats;
    }

    public long getPosition(int hash) throws BasicFileOperationDatabaseException {
        if (!index.containsKey(hash)) {
            return -1;
        }
        return index.get(hash);
    }

    public void put(int hash, long position) throws BasicFileOperationDatabaseException {
        index.put(hash, position);
    }

    public void save(long filesize, boolean clearDirtyFlag) throws BasicFileOperationDatabaseException {
        stats.size = filesize;
        try {
            final DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(indexFile)));
            try {
                stats.write(dos);
                dos.writeInt(index.size());
                final IOException[] failure = new IOException[1];
                index.forEachEntry(new TIntLongProcedure() {
                    public boolean execute(int hash, long position) {
                        try {
                            dos.writeInt(hash);
                            dos.writeLong(position);
                            return true;
                        } catch (IOException e) {
                            failure[0] = e;
                            return false;
                        }
                    }
                });
                if (failure[0] != null) {
                    throw failure[0];
                }
            } finally {
                dos.close();
            }
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e, indexFile);
        }
    }

    public void rename(String filename) throws BasicFileOperationDatabaseException {
        File target = new File(indexFile.getParentFile(), filename + SUFFIX);
        if (indexFile.exists() && !indexFile.renameTo(target)) {
            throw new BasicFileOperationDatabaseException("Could not rename index", indexFile);
        }
        indexFile = target;
    }

    public void deleteFile() throws BasicFileOperationDatabaseException {
        if (indexFile.exists() && !indexFile.delete()) {
            throw new BasicFileOperationDatabaseException("Could not delete index", indexFile);
        }
    }

    public void visitIndex(TIntProcedure visitor) {
        index.forEachKey(visitor);
    }

    public int getSize() {
        return index.size();
    }
}
