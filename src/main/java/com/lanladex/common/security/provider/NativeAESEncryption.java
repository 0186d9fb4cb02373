/*
 * An AES processor that passes the key bytes, buffers, IV and both flags unchanged to native
 * methods. One native overload returns a new buffer; the other writes into the caller's.
 */
package com.lanladex.common.security.provider;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;

/** 
 * AES encryption using native library.  
 * 
 */
class NativeAESEncryption implements AESProcessor
{
    /**
     * Class initialization loads the native library first, so the native methods are bound before
     * any call.
     */
    static
    {
        NativeEncryptionLib.forceLoad();
    }

    public ByteBuffer processBuffer(SymmetricKey key, ByteBuffer input, byte[] iv, boolean forEncryption, boolean useCBCMode)
    {
            return processAES(key.getKey(), input, iv, forEncryption, useCBCMode);            
    }
    
    public void processBufferInto(SymmetricKey key, ByteBuffer in, ByteBuffer out, byte[]iv, boolean forEncryption, boolean useCBCMode)
    {
            processAES(key.getKey(), in, out, iv, forEncryption, useCBCMode);            
    }
    
    private native ByteBuffer processAES(byte[] key, ByteBuffer input, byte[] IV, boolean forEncryption, boolean mode);

    private native void processAES(byte[] key, ByteBuffer input, ByteBuffer output, byte[] IV, boolean forEncryption, boolean mode);
}
