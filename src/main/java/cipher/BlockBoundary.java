package cipher;

/**
 * Sizes of data encrypted with PKCS7 padding in 16-byte AES blocks.
 */
public class BlockBoundary
{
    public static final int BLOCK_SIZE = 16;

    /**
     * @return the ciphertext length for length plain bytes: the next multiple
     * of the block size above length (a full block of padding when length
     * already ends on a boundary)
     */
    public static long nextBlockBoundary(long length)
    {
        return (length / BLOCK_SIZE + 1) * BLOCK_SIZE;
    }
}
