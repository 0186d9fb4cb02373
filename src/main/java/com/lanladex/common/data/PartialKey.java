/*
 * Holds the five-byte prefix of a content hash, used to check that content matches its key and to
 * compare keys. Instances come from a HashKey, from digesting content with the content digest key,
 * from a keyed digest, or from five bytes read off a buffer. Every path either truncates to five
 * bytes or asserts that length.
 */
package com.lanladex.common.data;

import crypto.CryptoSettings;
import com.lanladex.common.security.KeyedDigest;

import java.nio.ByteBuffer;

public class PartialKey implements Comparable {

    protected byte bytes[];

    public PartialKey(HashKey key) {
        byte[] tmp = new byte[5];
        System.arraycopy(key.getKey(), 0, tmp, 0, 5);
        setBytes(tmp);
    }

    /**
     * Digests the given bytes with CryptoSettings.CONTENT_DIGEST_KEY and keeps the first five
     * digest bytes; checkIntegrity relies on this to recompute a key from content.
     */
    public PartialKey(byte[] required20ByteKey, boolean dummy) {
        byte[] hashInitial = KeyedDigest.computeDigest(CryptoSettings.CONTENT_DIGEST_KEY, required20ByteKey);
        byte[] hash = new byte[5];
        System.arraycopy(hashInitial, 0, hash, 0, 5);
        setBytes(hash);
    }

    public PartialKey(byte[] hashtruncated) {
        assert (hashtruncated.length == 5);
        setBytes(hashtruncated);
    }

    public PartialKey(KeyedDigest digest) {
        byte[] hashInitial = digest.getDigestBytes();
        byte[] hash = new byte[5];
        System.arraycopy(hashInitial, 0, hash, 0, 5);
        setBytes(hash);
    }

    /**
     * Consumes exactly five bytes; a buffer with fewer remaining fails with
     * BufferUnderflowException.
     */
    public static PartialKey read(ByteBuffer buffer) {
        byte[] bytes = new byte[5];
        buffer.get(bytes);
        return new PartialKey(bytes);
    }

    public void checkIntegrity(byte content[]) throws IntegrityCheckFailedException {
        PartialKey otherKey = new PartialKey(content, true);
        if (!otherKey.equals(this)) {
            throw new IntegrityCheckFailedException(this, otherKey);
        }
    }

    /**
     * The first differing byte decides, and the result is other minus this for that pair; it is
     * zero only when all five bytes match. equals and compareTo both use this method.
     */
    public int compareBytes(PartialKey other) {
        for (int i = 0; i < 5; i++) {
            if (other.bytes[i] != bytes[i]) {
                return other.bytes[i] - bytes[i];
            }
        }
        return 0;
    }

    public boolean equals(Object rt) {
        return rt instanceof PartialKey && this.compareBytes((PartialKey) rt) == 0;
    }

    public int hashCode() {
        // Byte 0 does not contribute; bytes 1 to 4 are shifted into the four byte positions of the
        // int.
        return (bytes[1] << 24) + (bytes[2] << 16) + (bytes[3] << 8) + bytes[4];
    }

    public byte[] getBytes() {
        return bytes;
    }

    private void setBytes(byte bytes[]) {
        assert (bytes.length == 5);
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // Renders the five bytes as ten uppercase hex digits. For b = (byte) 0xAF, b >> 4 is -6,
        // and adding 16 gives 10, which maps to 'A'; the low nibble is 15, which maps to 'F'.
        char c[] = new char[10];
        for (int i = 0; i < 5; i++) {
            byte b = bytes[i];
            byte high = (byte) (b >> 4);
            if (high >> 4 < 0) {
                high += 16;
            }
            char highc = (char) high;
            if (highc > 9) {
                highc += 65 - 10;
            } else {
                highc += 48;
            }
            c[2 * i + 0] = highc;
            char lowc = (char) ((char) b & 15);
            if (lowc > 9) {
                lowc += 65 - 10;
            } else {
                lowc += 48;
            }
            c[2 * i + 1] = lowc;
        }
        return new String(c);
    }

    public void toBytes(ByteBuffer buff) {
        buff.put(bytes);
    }

    public int compareTo(Object o) {
        return compareBytes((PartialKey) o);
    }
}
