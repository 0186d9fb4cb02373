package com.lanladex.common.rmi.signature;

import com.lanladex.common.domain.ElementKey;

public class KeyBearerNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Names both signer keys; either may print as null.
	 */
	public KeyBearerNotAvailableException(ElementKey aSignerKey, ElementKey aSecondarySignerKey) {
		super("Prim: "+ aSignerKey + " , sec: " + aSecondarySignerKey);
	}

	/**
	 * Wraps a lower-level failure without naming any keys.
	 */
	public KeyBearerNotAvailableException(Throwable cause) {
		super(cause);
	}

	/**
	 * Basic constructor.
	 *
	 * @param aSignerKey			identifies the key the signer must hold
	 * @param aSecondarySignerKey	secondary signer key
	 * @param t						the cause
	 */
	public KeyBearerNotAvailableException(ElementKey aSignerKey, ElementKey aSecondarySignerKey, Throwable t) {
		super("Prim: "+ aSignerKey + " , sec: " + aSecondarySignerKey, t);
	}
	
}
