package solrira.internal.entries;

/**
 * The index hash of a key of type K. It is computed from the serialized key bytes with a fixed formula, so
 * that a saved index stays valid in later runs.
 */
public class HashFunction<K> {
    public int getHash(Entry entry) {
        return getHash(entry.getKey());
    }

    public int getHash(byte[] key) {
        // FNV-1a over the bytes
        int h = 0x811c9dc5;
        for (int i = 0; i < key.length; i++) {
            h ^= key[i] & 0xff;
            h *= 0x01000193;
        }
        return h;
    }
}
