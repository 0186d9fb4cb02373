/*
 * Small replacement of the unserved Onion Networks utility library (com.onionnetworks.util),
 * written for this project from its callers: a window (array, offset, length) on a byte array.
 */
package com.onionnetworks.util;

public class Buffer {

    public final byte[] b;
    public final int off;
    public final int len;

    public Buffer(byte[] b, int off, int len) {
        if (off < 0 || len < 0 || off + len > b.length)
            throw new IndexOutOfBoundsException("off=" + off + ", len=" + len + ", array=" + b.length);
        this.b = b;
        this.off = off;
        this.len = len;
    }
}
