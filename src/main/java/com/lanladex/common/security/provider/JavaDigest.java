/*
 * Wraps Bouncy Castle's SHA-256 in the disposal guard of AbstractByteBufferDigest. It copies
 * between ByteBuffers and the byte arrays the library expects.
 */
package com.lanladex.common.security.provider;

import org.bouncycastle.crypto.digests.SHA256Digest;

import java.nio.ByteBuffer;

import org.bouncycastle.crypto.Digest;

/**
 * Java-based digest (as opposed to the native digest impl)
 */
public class JavaDigest extends AbstractByteBufferDigest
{
    private Digest digest = new SHA256Digest();
    
    protected int finishDigest(ByteBuffer output)
    {
        // getOutputSize runs the base class's disposed check again. Bouncy Castle's doFinal also
        // resets the digest to its initial state.
        byte[] bytes = new byte[getOutputSize()];
        int length = digest.doFinal(bytes, 0);
        output.put(bytes);
        return length;
    }

    protected int getDigestSize()
    {
        return digest.getDigestSize();
    }

    protected void updateDigest(ByteBuffer input)
    {
        // Array-backed input is hashed in place and position moved to limit. Other buffers are
        // copied by get, which advances position, so either way the buffer ends fully consumed.
        int length = input.limit() - input.position();
        byte[] bytes;
        if (input.hasArray())
        {   
            bytes = input.array();
            digest.update(bytes, input.arrayOffset() + input.position(), length);
            input.position(input.position() + length);
        }
        else
        {
            bytes = new byte[length];
            input.get(bytes);
            digest.update(bytes, 0, bytes.length);
        }
        
    }

    protected void disposeImpl()
    {
        // no need to dispose
    }

}
