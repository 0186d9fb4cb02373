package crypto;

/**
 * Initial values of the keyed SHA-256 digests (see KeyedDigest). Content and
 * fragment hashes share one value, so a hash computed while uploading equals
 * the one checked while receiving; content keys and digests of keys use values
 * of their own, so a published hash never gives away a content key.
 */
public class CryptoSettings
{
    /** hash of stored content (the HashKey of a chunk or file) */
    public static final byte[] CONTENT_HASH = { 'C', 'H', 1 };

    /** digest of received or local data, compared with content hashes */
    public static final byte[] DIGEST_TYPE = CONTENT_HASH;

    /** digest of a chunk or fragment, compared with content hashes */
    public static final byte[] DIGEST_KEY = CONTENT_HASH;

    /** digest from which the symmetric key of content is derived */
    public static final byte[] KEY_DIGEST = { 'C', 'K', 1 };

    /** digest of a content key */
    public static final byte[] CONTENT_DIGEST_KEY = { 'K', 'D', 1 };
}
