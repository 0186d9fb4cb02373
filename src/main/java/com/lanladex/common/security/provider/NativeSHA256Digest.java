/*
 * Routes each hook of AbstractByteBufferDigest to a native method once the static block has loaded
 * the library. disposeImpl calls nativeDispose, so in this code dispose is the only path that
 * releases native resources.
 */
package com.lanladex.common.security.provider;

import java.nio.ByteBuffer;

public class NativeSHA256Digest extends AbstractByteBufferDigest
{
    static
    {
        NativeEncryptionLib.forceLoad();
    }
    
    protected int finishDigest(ByteBuffer output)
    {
        return nativeDoFinal(output);
    }

    protected int getDigestSize()
    {
        return nativeGetDigestSize();
    }

    protected void updateDigest(ByteBuffer input)
    {
        nativeUpdate(input);
    }

    protected void disposeImpl()
    {
        nativeDispose();
    }    
    
    private native int nativeDoFinal(ByteBuffer out);
    
    private native int nativeGetDigestSize();
    
    private native void nativeUpdate(ByteBuffer buffer);
    
    private native void nativeDispose();
}
