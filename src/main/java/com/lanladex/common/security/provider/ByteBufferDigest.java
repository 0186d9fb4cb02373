package com.lanladex.common.security.provider;

import java.nio.ByteBuffer;

/**
 * Provides a digest using ByteBuffers
 */
public interface ByteBufferDigest
{
    /** 
     * Updates the digest with the data in the buffer 
     * @param input the input to use in the digest
     */
    public void update(ByteBuffer input);
    
    /**
     * Writes the finished digest into the given buffer. No more updates can be 
     * made on this digest after finish() is called. 
     * @param output the output buffer
     * @return the number of bytes written
     */
    public int finish(ByteBuffer output);
    
    /** 
     * @return the number of bytes added to the buffer in finish 
     */    
    public int getOutputSize();

    /**
     * Releases any native resources in use by this digest - this should be called 
     * when the digest is no longer in use. 
     */
    public void dispose();    

}
