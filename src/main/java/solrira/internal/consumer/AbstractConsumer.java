/*
 * Visits each add entry (types 1 and 3) that is still the current entry for its key, as entries
 * are streamed to consume with their file positions. For each one it takes the position the index
 * holds for the key's hash and walks back through the prevPos links in the DataFiles. The walk
 * stops when it reaches the entry's own position, drops below it, or finds a later entry with the
 * same key. Subclasses supply visit. Corrupt links and abandoned files go to the
 * exception-handling strategy, which may escalate with ClearDatabaseException.
 */
package solrira.internal.consumer;

import solrira.exception.AbortVisitException;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.ClearDatabaseException;
import solrira.exception.IExceptionHandlingStrategy;
import solrira.exception.InvalidDataDatabaseException;
import solrira.exception.SerializationDatabaseException;
import solrira.internal.entries.Entry;
import solrira.internal.entries.HashFunction;
import solrira.internal.files.DataFileAbandonedException;
import solrira.internal.files.DataFiles;
import solrira.internal.index.IIndex;

public abstract class AbstractConsumer<K, V> implements IEntryConsumer {
    private IIndex index;
    
    protected IExceptionHandlingStrategy strategy;
    
    protected HashFunction hash;
    
    private DataFiles original;
    
    public AbstractConsumer(HashFunction hash, IExceptionHandlingStrategy strategy, IIndex index, DataFiles data) {
        this.hash = hash;
        this.strategy = strategy;
        this.index = index;
        this.original = data;
    }
    
    /**
     * Follows the index chain for add entries and visits the entry if it is the current one for its key.
     */
    public boolean consume(Entry entry, long pos) throws BasicFileOperationDatabaseException, ClearDatabaseException, SerializationDatabaseException, AbortVisitException {
        // Entries of any other type are skipped but still return true, so iteration continues.
        if (entry.getType() == 1 || entry.getType() == 3) {
            long filePos = index.getPosition(hash.getHash(entry));
            // If the index yields a negative position, the loop never runs and nothing is visited.
            while (filePos >= 0) {
                filePos = visitOrGetPrevPos(entry, pos, filePos);
            }
        }
        return true; // continue visiting
    }
    
    private long visitOrGetPrevPos(Entry entry, long pos, long filePos) throws BasicFileOperationDatabaseException, ClearDatabaseException, SerializationDatabaseException, AbortVisitException {
        // Returns the next position to check, or -1 to stop. The entry is visited when the chain
        // lands exactly on pos or has already passed below it. Example: pos 100, the index gives
        // 300, and that entry holds another key with prevPos 100, so the next call visits.
        if (filePos == pos) {
            visit(entry);
            return -1;
        }
        if (filePos > pos) {
            try {
                Entry later = original.getEntry(filePos);
                // A later entry with the same key supersedes this one, so this one is not visited.
                if (later.hasKey(entry.getKey())) {
                    return -1;
                }
                filePos = later.getPrevPos();
                if (filePos < 0) {
                    // Caught by the handler just below, so a broken link ends the walk without a
                    // visit.
                    throw new InvalidDataDatabaseException("Invalid file pos: " + filePos);
                }
                return filePos;
            } catch (InvalidDataDatabaseException e) {
                strategy.handleInvalidData(e);
                return -1;
            } catch (DataFileAbandonedException e) {
                strategy.handleMissingFile(e);
                return -1;
            }
        }
        visit(entry);
        return -1;
    }
    
    /**
     * Called for each entry that is the current one for its key.
     * @param entry
     * @throws AbortVisitException 
     * @throws BasicFileOperationDatabaseException 
     * @throws SerializationDatabaseException 
     * @throws ClearDatabaseException 
     */
    protected abstract void visit(Entry entry) throws SerializationDatabaseException, BasicFileOperationDatabaseException, AbortVisitException, ClearDatabaseException;
    
    public void flush() throws BasicFileOperationDatabaseException, ClearDatabaseException {
        //do nothing
    }
}
