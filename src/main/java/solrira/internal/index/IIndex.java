/*
 * Maps int hashes to long positions and offers stats, saving, renaming, deletion and a walk over
 * the stored keys.
 */
package solrira.internal.index;

import gnu.trove.TIntProcedure;

import solrira.exception.BasicFileOperationDatabaseException;

public interface IIndex {
    byte VERSION = 1;

    Stats getStats();

    /**
     * The persistent implementation returns -1 for a hash that is absent.
     */
    long getPosition(int hash) throws BasicFileOperationDatabaseException;

    void put(int hash, long position) throws BasicFileOperationDatabaseException;

    void save(long filesize, boolean clearDirtyFlag) throws BasicFileOperationDatabaseException;

    void rename(String filename) throws BasicFileOperationDatabaseException;

    void deleteFile() throws BasicFileOperationDatabaseException;

    void visitIndex(TIntProcedure visitor) throws BasicFileOperationDatabaseException;

    int getSize();
}
