package com.lanladex.common.security.provider;

public class NativeEncryptionLib
{
    static
    {
        System.loadLibrary("wualacrypto");
    }
    
    /** Simple no-op utility method that ensures that the native library is loaded */
    static long forceLoad()
    {
        return System.currentTimeMillis();
    }
    
    public static native boolean supportsAES();
    
    public static native boolean supportsSHA256Digest();
}
