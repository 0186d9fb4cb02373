package com.lanladex.common.security;

import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.security.provider.ByteBufferDigest;
import com.lanladex.common.security.provider.CryptoProvider;
import com.lanladex.common.tools.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This class is used to create SHA hashes. 
 */
public class KeyedDigest 
{
    private ByteBufferDigest digest = CryptoProvider.createDigest();

    public KeyedDigest(byte[] initialValue)
    {
        update(initialValue);
    }
    
    public void dispose()
    {
        digest.dispose();
    }
    
    /**
     * Add more data to the hash 
     * @param moreData
     */
    public void update(byte[] moreData)
    {
        update(ByteBuffer.wrap(moreData));
    }

    public void update(ByteBuffer moreData)
    {
        digest.update(moreData);
    }

    public void update(byte[] moreData, int offset, int length)
    {
        update(ByteBuffer.wrap(moreData, offset, length));
    }

    /**
     * @return the SHA hash
     */
    public byte[] getDigestBytes()
    {
        byte[] outBytes = new byte[digest.getOutputSize()];
        ByteBuffer out = ByteBuffer.allocate(digest.getOutputSize());
        digest.finish(out);
        out.flip();
        out.get(outBytes);
        return outBytes;
    }
    
    /**
     * Returns the truncated hash of the data fed in so far. Returns 
     * and array of maxLength in size 
     * 
     * @param maxLength length of returned bytes
     */
    public byte[] getTruncatedDigest(int maxLength)
    {
        byte[] digestBytes = getDigestBytes();
        assert digestBytes.length >= maxLength;
        if (digestBytes.length == maxLength)
            return digestBytes;
        
        byte[] keyBytes = new byte[maxLength];
        
        // Take the middle part of the digest
        int insertAt = (digestBytes.length - keyBytes.length) / 2;
        System.arraycopy(digestBytes, insertAt, keyBytes, 0, keyBytes.length);
        return keyBytes;
    }
    
    /**
     * @return an hash key that represents the data fed in so far
     */
    public HashKey getHashKey()
    {
        return new HashKey(getTruncatedDigest(HashKey.HASH_LEN));
    }
    
    /**
     * @return a partial key made of the first 5 bytes of the hash of 
     * the data fed in so far.
     */
    public PartialKey getFiveByteKey()
    {
        byte[] digestBytes = getDigestBytes();
        byte[] keyBytes = new byte[5];
        System.arraycopy(digestBytes, 0, keyBytes, 0, keyBytes.length);
        return new PartialKey(keyBytes);
    }
    
    /**
     * Add more data to the hash from the given stream
     * @param in the stream pointing at the data to add
     * @param length the number of bytes to read
     * @param listener the progress listener
     * @return the number of bytes read
     * @throws IOException 
     */
    public long updateFromStream(InputStream in, long length, ProgressListener listener) throws IOException, TaskAbortedException
    {
        long total = 0;
        int chunkSize = 500 * 1024;
        chunkSize = (int)Math.min(chunkSize, length);
        int bytesRead;
        byte[] buffer = new byte[chunkSize];
        
        try
        {
            bytesRead = (chunkSize == 0) ? -1 : in.read(buffer);
            while (bytesRead != -1) 
            {
                total += bytesRead;
                if (listener != null)
                    listener.onProgressBytes(bytesRead/1024);
                
                update(buffer, 0, bytesRead);
                bytesRead = in.read(buffer);
            }
            return total;
        }
        finally
        {
            in.close();
        }            
    }

    /**
     * Computes the SHA hash of the given value
     * @param initialValue the initial value of the hash
     * @param moreData more data to add to the hash
     * @return the SHA hash of the data
     */
    public static byte[] computeDigest(byte[] initialValue, byte[] moreData)
    {
        KeyedDigest keyedDigest = new KeyedDigest(initialValue);        
        try
        {
            keyedDigest.update(moreData);
            return keyedDigest.getDigestBytes();
        }
        finally
        {
            keyedDigest.dispose();
        }
    }

    /**
     * Computes the SHA hash of the given value
     * @param initialValue the initial value of the hash
     * @param moreData more data to add to the hash
     * @return the hash key of the data
     */
    public static HashKey computeHashKey(byte[] initialValue, byte[] moreData)
    {
        KeyedDigest keyedDigest = new KeyedDigest(initialValue);        
        try
        {
            keyedDigest.update(moreData);
            return keyedDigest.getHashKey();
        }
        finally
        {
            keyedDigest.dispose();
        }
    }
}
