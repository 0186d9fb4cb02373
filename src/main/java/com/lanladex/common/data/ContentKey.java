/*
 * Wraps a HashKey as the identity of stored content: equality, hashing, ordering and serialization
 * all delegate to it. The partial key and the mini key are derived from it on demand. Integrity
 * checks go through PartialKey, which digests the raw data and compares the result with this key's
 * first five bytes.
 */
package com.lanladex.common.data;

import java.io.File;
import java.nio.ByteBuffer;

public class ContentKey implements Comparable {

    private HashKey hashKey;

    public ContentKey(PartialKey partialKey, HashKey key) {
        this.hashKey = new HashKey(partialKey, key);
    }

    private ContentKey(HashKey hashKey) {
        this.hashKey = hashKey;
    }

    public ContentKey(File file) {
        this.hashKey = new HashKey(file.getName());
    }

    public void toBytes(ByteBuffer target) {
        hashKey.toBytes(target);
    }

    public static ContentKey createFromData(ByteBuffer buf) {
        return new ContentKey(HashKey.createFromData(buf));
    }

    public short getMiniKey() {
        return hashKey.getMiniKey();
    }

    public byte[] getKey() {
        return this.hashKey.getKey();
    }

    /**
     * Builds a new PartialKey from this key and lets it digest rawData; throws
     * IntegrityCheckFailedException when the two five-byte prefixes differ.
     */
    public void checkIntegrity(byte[] rawData) throws IntegrityCheckFailedException {
        getPartialKey().checkIntegrity(rawData);
    }

    /**
     * A fresh PartialKey on each call, holding a copy of the first five key bytes.
     */
    public PartialKey getPartialKey() {
        return new PartialKey(hashKey);
    }

    @Override
    public int hashCode() {
        return this.hashKey.hashCode();
    }

    public boolean equals(Object other) {
        return other instanceof ContentKey && ((ContentKey) other).hashKey.equals(this.hashKey);
    }

    @Override
    public String toString() {
        return hashKey.toString() + " (partial: " + getPartialKey() + ", " + getMiniKey() + ")";
    }

    public int compareKeys(ContentKey other) {
        return this.hashKey.compareTo(other.hashKey);
    }

    public int compareTo(Object o) {
        return this.compareKeys((ContentKey) o);
    }
}
