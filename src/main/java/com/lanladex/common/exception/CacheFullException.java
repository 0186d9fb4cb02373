/*
 * Checked FeedbackException with a fixed localized message. It records three numbers about the
 * cache (its occupation, its size and the amount involved) and exposes each through a getter.
 */
package com.lanladex.common.exception;

import com.lanladex.application.resources.Messages;

public class CacheFullException extends FeedbackException {

    private static final long serialVersionUID = 1L;

    private long occupation;

    private long size;

    private long amount;

    public CacheFullException(long occupation, long size, long amount) {
        super(Messages.getString("CacheFullException.Text"));
        this.occupation = occupation;
        this.size = size;
        this.amount = amount;
    }

    public long getOccupation() {
        return occupation;
    }

    public long getCacheSize() {
        return size;
    }

    public long getAmount() {
        return amount;
    }
}
