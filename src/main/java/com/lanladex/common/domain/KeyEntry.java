package com.lanladex.common.domain;

import cipher.SymmetricKey;

/**
 * An element key with the key that opens it.
 */
public interface KeyEntry {

	ElementKey getKey();

	SymmetricKey getValue();

}
