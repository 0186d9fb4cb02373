package modes;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * implements Cipher-Block-Chaining (CBC) mode on top of a simple cipher.
 */
public class CbcMode
    implements BlockCipher
{
	/**
	 * iv keeps the configured IV across resets, feedback is the running chaining value, and
	 * scratch holds the saved ciphertext during decryption.
	 */
	private byte[] iv, feedback;
	private byte[] scratch;
    private int blockSize;
	private BlockCipher cipher = null;
	private boolean encrypting;

	/**
     * Basic constructor.
     * 
     * @param cipher
     *            the block cipher to be used as the basis of chaining.
     */
    public CbcMode(
        BlockCipher  cipher)
    {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();

		// Java zero-fills new arrays, so init without an IV starts from an all-zero IV.
		this.iv = new byte[blockSize];
		this.feedback = new byte[blockSize];
		this.scratch = new byte[blockSize];
	}

	/**
     * @return the block size of the underlying cipher.
     */
    public int getBlockSize()
    {
		return cipher.getBlockSize();
	}

	/**
     * Initialise the cipher and, possibly, the initialisation vector (IV). If an
     * IV isn't passed as part of the parameter, the IV set last is used
     * (all zeros initially).
     * 
     * @param encrypting
     *            if true the cipher is initialised for encryption, if false for
     *            decryption.
     * @param keyStruct
     *            the key and other data required by the cipher.
     * @exception IllegalArgumentException
     *                if the IV length differs from the block size.
     */
    public void init(
        boolean         encrypting,
        CipherParameters keyStruct)
    {
        this.encrypting = encrypting;
        
        if (keyStruct instanceof ParametersWithIV)
        {
            ParametersWithIV ivParam = (ParametersWithIV)keyStruct;
            byte[] iv = ivParam.getIV();

            // The IV must match the block size exactly; other lengths are rejected, not padded or
            // truncated.
            if (iv.length != blockSize)
            {
                throw new IllegalArgumentException("initialisation vector must be the same length as block size");
            }

            // Copied into this mode's own array, so later changes to the caller's array have no
            // effect.
            System.arraycopy(iv, 0, this.iv, 0, iv.length);

			// reset must follow the copy so feedback picks up the new IV.
			reset();
            // The underlying cipher gets only the inner parameters, without the IV.
            cipher.init(encrypting, ivParam.getParameters());
        }
        else
        {
            reset();
            cipher.init(encrypting, keyStruct);
        }
    }

	/**
     * return the algorithm name and mode.
     * 
     * @return the name of the underlying algorithm followed by "/CBC".
     */
    public String getAlgorithmName()
    {
        return cipher.getAlgorithmName() + "/CBC";
    }

	/**
     * Process one block of input from the array in and write it to the out
     * array.
     * 
     * @param in
     *            the array containing the input data.
     * @param inOff
     *            offset into the in array the data starts at.
     * @param out
     *            the array the output data will be copied into.
     * @param outOff
     *            the offset into the out array the output will start at.
     * @exception DataLengthException
     *                if there isn't enough data in in.
     * @return the number of bytes processed and produced.
     */
    public int processBlock(
        byte[]  in,
        int     inOff,
        byte[]  out,
        int     outOff)
    {
        return encrypting
                        ? encryptBlock(in, inOff, out, outOff)
                        : decryptBlock(in, inOff, out, outOff);
    }

	/**
     * Reset the chaining vector back to the IV and reset the underlying cipher.
     */
    public void reset()
    {
        // Restarts chaining from the IV, so the next block is processed as the first of a new
        // message.
        System.arraycopy(iv, 0, feedback, 0, iv.length);

        cipher.reset();
    }

	/**
     * Do the appropriate chaining step for CBC mode encryption.
     * 
     * @param in
     *            the array containing the data to be encrypted.
     * @param inOff
     *            offset into the in array the data starts at.
     * @param out
     *            the array the output data will be copied into.
     * @param outOff
     *            the offset into the out array the output will start at.
     * @exception DataLengthException
     *                if there isn't enough data in in.
     * @return the number of bytes processed and produced.
     */
    private int encryptBlock(
        byte[]  in,
        int     inOff,
        byte[]  out,
        int     outOff)
    {
        // Only the input length is checked here.
        if (inOff + blockSize > in.length)
        {
            throw new DataLengthException("input buffer too short");
        }

        for (int i = 0; i < blockSize; i++)
        {
            // Plaintext is XORed into the previous ciphertext, or the IV for the first block,
            // before encryption; feedback is overwritten in place.
            feedback[i] ^= in[inOff + i];
        }

        int length = cipher.processBlock(feedback, 0, out, outOff);

        // The ciphertext just produced becomes the chaining value for the next block.
        System.arraycopy(out, outOff, feedback, 0, feedback.length);

        return length;
    }

	/**
     * Do the appropriate chaining step for CBC mode decryption.
     * 
     * @param in
     *            the array containing the data to be decrypted.
     * @param inOff
     *            offset into the in array the data starts at.
     * @param out
     *            the array the output data will be copied into.
     * @param outOff
     *            the offset into the out array the output will start at.
     * @exception DataLengthException
     *                if there isn't enough data in in.
     * @return the number of bytes processed and produced.
     */
    private int decryptBlock(
        byte[]  in,
        int     inOff,
        byte[]  out,
        int     outOff)
    {
        if (inOff + blockSize > in.length)
        {
            throw new DataLengthException("input buffer too short");
        }

    	// The ciphertext is saved before decrypting, because in and out may be the same array and
    	// decryption would overwrite it.
    	System.arraycopy(in, inOff, scratch, 0, blockSize);
    	
    	int res = cipher.processBlock(in, inOff, out, outOff);
    	
        for (int i = 0; i < blockSize; i++)
        {
            // XOR with the previous ciphertext recovers the plaintext.
            out[outOff + i] ^= feedback[i];
        }

        // The buffers are swapped, not copied: the saved ciphertext becomes the next chaining
        // value and the old array is reused as scratch.
        byte[] tmp = feedback;
        
        feedback = scratch;
        scratch = tmp;
        
        return res;
    }
}
