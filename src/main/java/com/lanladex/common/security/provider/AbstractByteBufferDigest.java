/*
 * Gives ByteBufferDigest implementations one disposal guard: each public final method first checks
 * a disposed flag and throws DisposedException if it is set, then delegates to one of four
 * abstract hooks. Subclasses supply only the hashing and the release of their resources. Callers
 * use update, getOutputSize and finish, and then dispose once; after dispose, every one of these
 * methods throws.
 */
package com.lanladex.common.security.provider;

import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Skeletal implementation of ByteBufferDigest that handles the common things 
 * such as disposed checks  
 * 
 */
public abstract class AbstractByteBufferDigest implements ByteBufferDigest
{
    private static final Log log = LogFactory.getLog(AbstractByteBufferDigest.class);

    private boolean disposed;
    private Throwable creationTrace;
    
    /** 
     * Creates a new instance 
    */
    public AbstractByteBufferDigest()
    {
        if (log.isDebugEnabled())
            creationTrace = new Exception().fillInStackTrace();
    }
    
    @Override
    protected void finalize()
    {
    }    

    abstract protected int finishDigest(ByteBuffer output);    
    abstract protected int getDigestSize();
    abstract protected void disposeImpl();
    abstract protected void updateDigest(ByteBuffer input);
    
    public final int finish(ByteBuffer output)
    {
        checkNotDisposed();
        return finishDigest(output);
    }

    /** Throws a DisposedException if the digest is disposed */
    private void checkNotDisposed()
    {
        if (isDisposed())
            throw new DisposedException();
    }

    public final boolean isDisposed()
    {
        return disposed;
    }    

    public final int getOutputSize()
    {
        checkNotDisposed();
        return getDigestSize();
    }
    
    public final void update(ByteBuffer input)
    {
        checkNotDisposed();
        updateDigest(input);
    }

    /**
     * A second dispose throws DisposedException because the check runs first. The flag is set
     * before disposeImpl, so the digest counts as disposed even if disposeImpl throws.
     */
    public final void dispose()
    {
        checkNotDisposed();
        disposed = true;
        disposeImpl();        
    }
    
}
