package com.lanladex.common.rmi.signature;

import com.lanladex.common.domain.ElementKey;

/**
 * Instances of this class are responsible for handling signatures.
 */
public interface KeyBearerProvider {
	/**
	 * Return key for primary and secondary key.
	 * 
	 * The signature key client must hold the PrivateKey.
	 *
	 * @param aSignerKey				key identifying the PrivateKey
	 * @param aSecondarySignerKey		optional secondary key
	 * @return							an object offering signature functionality
	 * @throws KeyBearerNotAvailableException	if the request could not be fulfilled
	 */
	KeyAccessor findKeyAccessor(ElementKey aSignerKey, ElementKey aSecondarySignerKey) throws KeyBearerNotAvailableException;
}
