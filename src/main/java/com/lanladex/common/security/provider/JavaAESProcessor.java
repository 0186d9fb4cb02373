/*
 * Runs AES in pure Java with Bouncy Castle's AESEngine. createCipher builds the cipher, using CBC
 * only when an IV is given and adding padding if asked. processBlocks runs it over the input,
 * writing straight into array-backed buffers and through a temporary array otherwise.
 * processBuffer sizes a fresh buffer from the cipher; processBufferInto fills the caller's buffer
 * after checking it has room.
 */
package com.lanladex.common.security.provider;

import cipher.SymmetricKey;
import modes.CbcMode;
import padding.PaddedBlockCipher;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.BadPaddingRuntimeException;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Pure java-based AES processor 
 * 
 */
public class JavaAESProcessor implements AESProcessor
{
    public ByteBuffer processBuffer(SymmetricKey key, ByteBuffer input, byte[] iv, boolean forEncryption, boolean usePadding)
    {
        try
        {
            BufferedBlockCipher cipher = createCipher(key, iv, forEncryption, usePadding);
            // getOutputSize can exceed what is finally written, for example when padding is
            // stripped on decryption. The flip then sets the limit to the bytes actually produced.
            int outSize = cipher.getOutputSize(input.remaining());
            ByteBuffer out = ByteBuffer.allocate(outSize);
            // With zero expected output the buffer is returned unflipped, since its position and
            // limit are already zero.
            if (outSize > 0)
            {
                processBlocks(input, out, cipher);                
                out.flip();
            }
            return out;
        }
        catch (InvalidCipherTextException e)
        {
            // A padding error here becomes BadPaddingRuntimeException, whereas processBufferInto
            // wraps the same error in ApplicationRuntimeException.
            throw new BadPaddingRuntimeException(e);
        }        
    }
    
    public void processBufferInto(SymmetricKey key, ByteBuffer input, ByteBuffer out, byte[] iv, boolean forEncryption, boolean usePadding)
    {
        try
        {
            BufferedBlockCipher cipher = createCipher(key, iv, forEncryption, usePadding);
            int outSize = cipher.getOutputSize(input.remaining());
            // The room check runs before any processing, so a short out buffer throws and nothing
            // is written.
            if (outSize > out.remaining())
                throw new BufferOverflowException();
            
            if (outSize > 0)
            {
                processBlocks(input, out, cipher);                
            }
        }
        catch (InvalidCipherTextException e)
        {
            throw new ApplicationRuntimeException(e);
        }        
    }
    
    /**
     * Both paths consume the whole input and advance out's position by exactly the bytes from
     * processBytes plus doFinal.
     */
    private static void processBlocks(ByteBuffer input, ByteBuffer out, BufferedBlockCipher cipher)
            throws InvalidCipherTextException
    {
        int length = input.remaining();
        int startPos = input.position();
        int arrayOffset = 0;
        byte[] inArr;
        // Array-backed input is read in place at position plus arrayOffset; other buffers are
        // copied out, which moves position.
        if (input.hasArray())
        {
            arrayOffset = input.position() + input.arrayOffset();
            inArr = input.array();
        }
        else
        {
            inArr = new byte[length];
            input.get(inArr);
        }

        if (out.hasArray())
        {
            int outputPos = out.position() + out.arrayOffset();
            int actualLength = cipher.processBytes(
                    inArr, arrayOffset,
                    length, out.array(), 
                    outputPos);
            actualLength += cipher.doFinal(out.array(), 
                    outputPos + actualLength);
            out.position(out.position() + actualLength);
        }
        else
        {
            // The output is in a byte buffer with no array. We use a byte array 
            // and copy it to the output byte buffer
            byte[] outArr = new byte[out.remaining()];
            int actualLength = cipher.processBytes(inArr, arrayOffset, length, outArr, 0);
            actualLength += cipher.doFinal(outArr, 0 + actualLength);
            out.put(outArr, 0, actualLength);
        }
        // Mark the whole input as consumed
        input.position(startPos + length);
    }
    
    /**
     * The SymmetricKey serves directly as cipher parameters. Without an IV, each AES block is
     * processed alone.
     */
    private static BufferedBlockCipher createCipher(SymmetricKey key, byte[] iv, boolean forEncryption, boolean usePadding)
    {
        CipherParameters sessionKeyParam = key;
        BlockCipher aes = new AESEngine();
        
        if (iv != null)
        {
            aes = new CbcMode(aes);            
            sessionKeyParam = new ParametersWithIV(key, iv);
        }
        
        BufferedBlockCipher cipher;
        // Without PaddedBlockCipher, input must be a whole number of 16-byte blocks.
        if (usePadding)
            cipher = new PaddedBlockCipher(aes);    
        else
            cipher = new BufferedBlockCipher(aes);
        cipher.init(forEncryption, sessionKeyParam);
        return cipher;
    }
}
