/*
 * Visits map entries and collects keys of deletable files with data until the shared byte budget
 * falls below zero, then stops the visit by throwing. Pinned entries that are not excluded and
 * were last used before the cutoff each get a ContentListener, which sends its key request at
 * once. These listeners go into the candidates list.
 */
package app.cache;

import com.lanladex.common.data.HashKey;
import com.lanladex.domain.content.cache.data.LocalFile;

import java.util.ArrayList;
import java.util.Set;

import solrira.exception.AbortVisitException;
import solrira.service.IVisitor;

class EvictionVisitor implements IVisitor {
    private final ArrayList toDelete;
    /**
     * A one-element array, so the budget the caller passed in is decremented in place and the
     * caller sees the change.
     */
    private final long[] budget;
    private final Set excluded;
    private final long cutoffTime;
    private final ArrayList candidates;
    final FileCache owner;

    EvictionVisitor(FileCache owner, ArrayList toDelete, long[] budget, Set excluded, long cutoffTime, ArrayList candidates) {
        this.owner = owner;
        this.toDelete = toDelete;
        this.budget = budget;
        this.excluded = excluded;
        this.cutoffTime = cutoffTime;
        this.candidates = candidates;
    }

    public void visitEntry(HashKey key, LocalFile file) throws AbortVisitException {
        // Entries with no data are skipped, since removing them frees nothing.
        if (file.getDataSize() > 0) {
            if (file.isDeletable()) {
                toDelete.add(key);
                long[] remaining = budget;
                remaining[0] = remaining[0] - file.getDataSize();
                // enough space has been collected
                if (budget[0] < 0) {
                    throw new AbortVisitException();
                }
            } else if (file.isPinned() && !excluded.contains(key) && file.getLastUsed() < cutoffTime) {
                ContentListener c = new ContentListener(owner, file);
                candidates.add(c);
            }
        }
    }

    /**
     * Untyped adapter for the visitor interface. Keys and values of other types fail the casts.
     */
    public void visit(Object key, Object value) throws AbortVisitException {
        visitEntry((HashKey) key, (LocalFile) value);
    }
}
