package com.lanladex.common.rmi.signature;

/**
 * The key a file's key ring signs its access list with.
 */
public interface SignatureKey
{
}
