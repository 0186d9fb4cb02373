/*
 * Gathers the program's RSA, AES and digest operations behind static methods. At class load it
 * decides once which AES processor to use and whether digests run natively. Native versions are
 * used only when the local test config enables native code and the library loads and reports
 * support; otherwise Bouncy Castle based Java versions are used. RSA keys are generated, encoded
 * as PKCS#8 or X.509 structures, decoded, and used for PKCS#1 encryption and SHA-256 signatures.
 * AES calls with an IV array first derive a 16-byte IV from the key and those ints.
 */
package com.lanladex.common.security.provider;

import cipher.SymmetricKey;
import config.LocalTestConfig;
import crypto.rsakeygen.RsaKeyPairGenerator;
import keyfactory.PrivateKeyFactory;
import keyfactory.PublicKeyFactory;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * Static access to the AES, RSA and digest functionality.
 * 
 */
public class CryptoProvider
{
    /**
     * Declared before the two initializers below because both may log during class initialization,
     * and static fields are set in textual order.
     */
    private static final Log log = LogFactory.getLog(CryptoProvider.class);
    /**
     * Created on first use by getSecureRandom and shared by every caller after that.
     */
    private static SecureRandom random;
    private final static AESProcessor aesProcessor = createAESProcessor();
    /**
     * Decided once at class load; createDigest reads it to choose the implementation of each new
     * digest.
     */
    private static boolean nativeDigestEnabled = isNativeDigestAvailable();

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized SecureRandom getSecureRandom()
    {
        if (random == null)
            random = new SecureRandom();
        return random;
    }
    
    /**
     * The first use of NativeEncryptionLib loads the library. If loading fails, Java throws
     * UnsatisfiedLinkError the first time and NoClassDefFoundError on later uses of the class.
     * Both are caught here and mean the native digest is not available.
     */
    private static boolean isNativeDigestAvailable()
    {
        // With native code switched off in the local test config, the native library is never
        // touched.
        if (!LocalTestConfig.nativeEnabled)
        {
            return false;
        }
        
        try
        {
            if (!NativeEncryptionLib.supportsSHA256Digest())
            {
                log.debug("Using Java digest library as native library does not support SHA-256");
                return false;
            }
            
            return true;
        }                
        catch(UnsatisfiedLinkError err) 
        {
            log.warn("Could not load native encryption library", err);
        } 
        catch(NoClassDefFoundError err)
        {
            log.warn("Could not load native encryption library", err);
        }
        return false;
    }
    
    /**
     * Follows the same fallback rules as isNativeDigestAvailable, falling back to
     * JavaAESProcessor. Its initializer runs before the digest check, so on a failed load this is
     * where UnsatisfiedLinkError appears.
     */
    private static AESProcessor createAESProcessor()
    {
        if (!LocalTestConfig.nativeEnabled)
        {
            return new JavaAESProcessor();
        }
        
        try
        {
            if (!NativeEncryptionLib.supportsAES())
            {
                log.debug("Using Java encryption library as native library does not support AES");
                return new JavaAESProcessor();
            }
            
            return new NativeAESEncryption();
        }                
        catch(UnsatisfiedLinkError err) 
        {
            log.warn("Could not load native encryption library", err);
            return new JavaAESProcessor();
        } 
        catch(NoClassDefFoundError err)
        {
            log.warn("Could not load native encryption library", err);
            return new JavaAESProcessor();
        } 
    }

    /**
     * Uses public exponent 3 and a certainty of 25 for the prime tests. It calls itself to
     * generate a fresh pair until the engine reports an input block of at least 117 bytes for both
     * keys.
     */
    public static AsymmetricCipherKeyPair generateRsaKeyPair(int keyBitSize) 
    {
        RSAKeyGenerationParameters params = new RSAKeyGenerationParameters(
                new BigInteger("3", 10), getSecureRandom(), keyBitSize, 25);
        RsaKeyPairGenerator generator = new RsaKeyPairGenerator();
        generator.init(params);
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        
        int cipherLength = getCipherLength(keyPair.getPublic());        
        if (cipherLength < 117 || getCipherLength(keyPair.getPrivate()) < 117)
        {
            // Both keys need an input block size of at least 117 bytes, 
            // otherwise generate a new pair
            return generateRsaKeyPair(keyBitSize);
        }
        return keyPair;
    }
    
    /** 
     * @param asymKey the public or private key 
     *  
     * @return the length of the input data for the given key
     */
    private static int getCipherLength(CipherParameters asymKey)
    {
        RSAEngine engine = new RSAEngine();
        engine.init(true, asymKey);
        // In encryption mode the engine's input block is one byte shorter than the modulus in
        // bytes, for example 127 for a 1024-bit modulus.
        return engine.getInputBlockSize();
    }
    
    public static SymmetricKey generateAESKey(int keyBitSize) 
    {
        // Takes keyBitSize/8 bytes, so 128 gives a 16-byte key; leftover bits are dropped, so 130
        // also gives 16.
        byte[] key = new byte[keyBitSize/8];
        getSecureRandom().nextBytes(key);
        return new SymmetricKey(key);
    }

    /**
     * The cast expects an RSA key; an IOException from decoding is rethrown as the unchecked
     * ApplicationRuntimeException.
     */
    public static RSAKeyParameters decodePublicKey(byte[] encodedPublicKey) 
    {
        try
        {
            return (RSAKeyParameters) PublicKeyFactory.decode(encodedPublicKey);
        }
        catch (IOException e)
        {
            throw new ApplicationRuntimeException(e);
        }
    }

    public static byte[] getKeyBytes(SymmetricKey sessionKey) 
    {
        return sessionKey.getKey();
    }

    public static SymmetricKey createAESKey(byte[] keyBits) 
    {
        return new SymmetricKey(keyBits);
    }

    /**
     * Expects an RSA private key with CRT parameters; an IOException from decoding becomes
     * ApplicationRuntimeException.
     */
    public static RSAPrivateCrtKeyParameters decodePrivateKey(byte[] privateKeyBytes) 
    {
        try
        {
            return (RSAPrivateCrtKeyParameters) PrivateKeyFactory.decode(privateKeyBytes);
        }
        catch (IOException e)
        {
            throw new ApplicationRuntimeException(e);
        }        
    }

    /**
     * Packs all eight CRT fields into an RSA private key structure, wraps it in a PKCS#8
     * PrivateKeyInfo tagged rsaEncryption, and returns its encoding.
     */
    public static byte[] encodePrivateKey(RSAPrivateCrtKeyParameters key)
    {
        try
        {
            RSAPrivateKeyStructure keyStructure = new RSAPrivateKeyStructure(
                    key.getModulus(), key.getPublicExponent(), key.getExponent(),
                    key.getP(), key.getQ(), key.getDP(), key.getDQ(), key.getQInv());
            PrivateKeyInfo keyInfo = new PrivateKeyInfo(new AlgorithmIdentifier(
                    PKCSObjectIdentifiers.rsaEncryption), keyStructure.toASN1Primitive());
            return keyInfo.getEncoded();
        }
        catch (IOException e)
        {
            throw new ApplicationRuntimeException(e);
        }
    }

    /**
     * Wraps the modulus and exponent in an X.509 SubjectPublicKeyInfo tagged rsaEncryption and
     * returns its encoding.
     */
    public static byte[] encodePublicKey(RSAKeyParameters key)
    {
        try
        {
            RSAPublicKeyStructure keyStructure = new RSAPublicKeyStructure(
                    key.getModulus(), key.getExponent());
            SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), keyStructure);
            return info.getEncoded();
        }
        catch (IOException e)
        {
            throw new ApplicationRuntimeException(e);
        }
    }

    public static byte[] encryptRsa(RSAKeyParameters key, byte[] data) throws InvalidCipherTextException
    {
        return processRsa(key, data, true);
    }

    public static byte[] decryptRsa(RSAKeyParameters key, byte[] data) throws InvalidCipherTextException
    {
        return processRsa(key, data, false);
    }

    /**
     * Applies PKCS#1 v1.5 padding around raw RSA, using the shared SecureRandom for the padding
     * bytes. It handles exactly one block, so data must fit in it, and bad padding on decryption
     * surfaces as InvalidCipherTextException.
     */
    private static byte[] processRsa(RSAKeyParameters key, byte[] data, boolean encrypt) throws InvalidCipherTextException
    {
        RSAEngine engine = new RSAEngine();
        engine.init(encrypt, key);
        
        PKCS1Encoding cipher = new PKCS1Encoding(engine);
        cipher.init(encrypt, new ParametersWithRandom(key, 
                CryptoProvider.getSecureRandom()));
        
        return cipher.processBlock(data, 0, data.length);
    }

    /**
     * Signs a SHA-256 digest of content in PKCS#1 v1.5 form. verifySignature checks it with the
     * same digest and returns false on a mismatch.
     */
    public static byte[] signData(RSAKeyParameters key, byte[] content) throws CryptoException
    {
        RSADigestSigner s = new RSADigestSigner(new SHA256Digest());
        s.init(true, key);
        s.update(content, 0, content.length);
        return s.generateSignature();
    }

    public static boolean verifySignature(RSAKeyParameters key, byte[] content, byte[] signature)
    {
        RSADigestSigner s = new RSADigestSigner(new SHA256Digest());
        s.init(false, key);
        s.update(content, 0, content.length);
        return s.verifySignature(signature);
    }

    /**
     * A null IV array always sends the work to a fresh JavaAESProcessor with no CBC, bypassing the
     * native one. Otherwise the derived IV goes to the chosen processor; in the Java processor a
     * non-null IV selects CBC. The flag useCBCMode is passed on as the processor's padding
     * argument.
     */
    public static ByteBuffer processBuffer(SymmetricKey key, ByteBuffer in, int[] initializationVector, boolean forEncryption, boolean useCBCMode)
    {
        if (initializationVector == null)
            return new JavaAESProcessor().processBuffer(key, in, null, forEncryption, useCBCMode);            
        byte[] iv = deriveIv(key, initializationVector);
        return getAESProcessor().processBuffer(key, in, iv, forEncryption, useCBCMode);
    }
    
    private static AESProcessor getAESProcessor()
    {
        return aesProcessor;
    }
    
    /**
     * Uses the same routing as processBuffer but writes into out instead of returning a new
     * buffer.
     */
    public static void processBufferInto(SymmetricKey key, ByteBuffer in, 
            ByteBuffer out, int[] initializationVector, boolean forEncryption, boolean useCBCMode)
    {
        if (initializationVector == null)
            new JavaAESProcessor().processBufferInto(key, in, out, null, forEncryption, useCBCMode);            
        else
        {
            byte[] iv = deriveIv(key, initializationVector);
            getAESProcessor().processBufferInto(key, in, out, iv, forEncryption, useCBCMode);
            
        }
    }
    
    /**
     * Creates a 16-byte long initialization vector from the given ints and 
     * the key. Returns an all-zero vector if there are no ints or the first 
     * one is zero.
     * 
     * @return an initialization vector for the given input values
     */
    private static byte[] deriveIv(SymmetricKey key, int[] initializationVector)
    {
        if (initializationVector.length == 0 || initializationVector[0] == 0)
            return new byte[16];

        byte[] iv = new byte[16];
        
        // With fewer than four ints, the index wraps modulo the length: {5, 9} fills the four
        // big-endian words with 5, 9, 5, 9, and {7} fills all four with 7.
        BufferCodec.writeIntBigEndian(initializationVector[0], iv, 0, 4);
        BufferCodec.writeIntBigEndian(initializationVector[1 % initializationVector.length], iv, 4, 4);
        BufferCodec.writeIntBigEndian(initializationVector[2 % initializationVector.length], iv, 8, 4);
        BufferCodec.writeIntBigEndian(initializationVector[3 % initializationVector.length], iv, 12, 4);
        
        // Derive the IV from a digest of the key and the given values
        Digest derivedIVDigest = new SHA256Digest();
        // Hashing the key bytes before the sixteen seed bytes makes the IV depend on both; the
        // same key and ints always give the same IV.
        byte[] keyBytes = getKeyBytes(key);
        derivedIVDigest.update(keyBytes, 0, keyBytes.length);
        derivedIVDigest.update(iv, 0, iv.length);            
        byte[] digest = new byte[derivedIVDigest.getDigestSize()];
        derivedIVDigest.doFinal(digest, 0);
        
        // The IV becomes bytes 2 to 17 of the 32-byte SHA-256 output, overwriting the seed.
        System.arraycopy(digest, 2, iv, 0, iv.length);
        
        return iv;
    }

    /**
     * Equal when ArrayUtil.equals finds the raw key bytes the same.
     */
    public static boolean keysEqual(SymmetricKey key1, SymmetricKey key2)
    {
        return ArrayUtil.equals(key1.getKey(), key2.getKey());
    }

    /**
     * @return a new digest object
     */
    public static ByteBufferDigest createDigest()
    {
        // Returns NativeSHA256Digest when the native check passed at class load, otherwise
        // JavaDigest, which uses SHA-256.
        if (nativeDigestEnabled)
            return new NativeSHA256Digest();
        else
            return new JavaDigest();
    }

    /**
     * @return a new digest object
     */
    public static Digest createRawDigest()
    {
        // Unlike createDigest, returns a Bouncy Castle SHA-1 digest with no dispose step.
        return new SHA1Digest();
    }
}
