/*
 * Search queries that return nothing directly; each result, or an error, goes to the listener
 * passed as the first argument, whose type fixes what kind of result arrives.
 */
package search.api;

import com.lanladex.common.domain.ElementKey;

public abstract interface SearchRequests {

    public void queryBlocks(KeyResultListener listener, ElementKey key, int limit, int offset, boolean[] flags, boolean b);
    
    public void queryRanges(ElementBatchListener listener, ElementKey ownerKey, int rangeStart, int rangeCount, int blocksPerPage, boolean[] flags, boolean b);
    
    public void queryKinds(SizeListener listener, ElementKey ownerKey, int sortType, boolean[] filterBlockSize, int startRange, boolean b);

    public void queryNames(TagListener listener, ElementKey ownerKey, String[] names, boolean[] flags);
}
