/*
 * Context base class that pages through containers: the default offset is the page index stored
 * for the current mode times the page size of the first container, and the default count adds one
 * more page to that offset. The constructors chain down to the four-argument one, which keeps the
 * given page array by reference.
 */
package com.lanladex.service.context;

import com.lanladex.service.model.container.PagedContainer;

public abstract class PagedItemContext extends ContainerContext { 

    private int[] pageCounts = new int[7];

    public PagedItemContext() {
        this((byte) 0, new int[7]);
    }

    public PagedItemContext(byte mode, int[] pageCounts) {
        this(mode, pageCounts, new PagedContainer(null, 100));
    }

    public PagedItemContext(byte mode, int[] pageCounts, PagedContainer... pagedContainer) {
        this(pagedContainer[0].getTitle(),mode, pageCounts, pagedContainer);
    }
   
    public PagedItemContext(String id, byte mode, int[] pageCounts, PagedContainer... pagedContainer) {
        super(id, mode, pagedContainer);
        this.pageCounts = pageCounts;
    }

    public int getPageSize() {
        PagedContainer[] pagedContainer = getContainer().getContexts(true);
        int pageSize = pagedContainer[0].getPageSize();
        return pageSize;
    }

    @Override
    protected int getDefaultOffset() {
        // The mode indexes pageCounts, so with the seven-slot default it must be 0 to 6. For
        // example, with mode 2, pageCounts[2] = 3 and a page size of 100, the offset is 300.
        return pageCounts[getMode()] * getPageSize();
    }

    @Override
    protected int getDefaultCount() {
        // With the same example, this gives 300 + 100 = 400, which is the offset plus one page.
        return getDefaultOffset() + getPageSize();
    }

}
