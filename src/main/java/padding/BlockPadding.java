package padding;

import java.security.SecureRandom;

import org.bouncycastle.crypto.paddings.BlockCipherPadding;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Fills the tail of a block with pad bytes and reads their count back when unpadding.
 */
public interface BlockPadding extends BlockCipherPadding {
    /**
     * initialise the padder.
     *
     * @param random the source of randomness for padding, if any required.
     */
    void init(SecureRandom random);

    /**
     * add the pad bytes to the passed in block, returning the
     * number of bytes added.
     */
    int addPadding(byte[] in, int inOff);

    /**
     * return the number of pad bytes present in the block.
     */
    int padCount(byte[] in) throws InvalidCipherTextException;
}
