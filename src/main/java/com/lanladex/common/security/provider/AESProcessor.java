package com.lanladex.common.security.provider;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;

/**
 * Interface for performing AES encryption or decryption.  
 * 
 */
public interface AESProcessor
{

    /**
     * Encrypts/decrypts the bytes in the given buffer.
     * 
     * @param key the key to use
     * @param in the buffer with the input data
     * @param iv the first block of the Cipher Block Chaining (CBC), null for no
     * CBC
     * @param forEncryption true if the method is encrypting the data, false for
     * decryption
     * @param usePadding true if the data should be padded, false for
     * no padding
     * @return the output 
     */
    public ByteBuffer processBuffer(SymmetricKey key, ByteBuffer in, byte[] iv, boolean forEncryption, boolean usePadding);

    /**
     * Encrypts/decrypts the bytes in the given buffer into the given output
     * buffer.
     * 
     * @param key the key to use
     * @param in the buffer with the input data
     * @param out the buffer for the output data
     * @param iv the first block of the Cipher Block Chaining (CBC), null for no
     * CBC
     * @param forEncryption true if the method is encrypting the data, false for
     * decryption
     * @param usePadding true if the data should be padded, false for
     * no padding
     * @throws BufferOverflowException if the out buffer is not long enough
     */
    public void processBufferInto(SymmetricKey key, ByteBuffer in, ByteBuffer out, byte[] iv, boolean forEncryption, boolean usePadding);
}
