package com.lanladex.common.rmi.signature;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;

/**
 * Objects of this class offer signature functionality, identified by one primary and 
 * one optional secondary key. This is to allow indirection in determining the right key.
 * 
 * Common use case are signed messages on the communication line, and this package.
 */
public interface KeyAccessor {

	/**
	 * Returns primary key.
	 * 
	 * @return primary key
	 */
	ElementKey getKey();

	/**
	 * States the scope of this signer with regard to the provided element key. In particular,
	 * if it is to be considered the owner of the element or a "mere" writer.
	 * 
	 * @param anElementKey	element key to check
	 * @return				the scope the signer can actually perform
	 */
	EWriteAccessScope writeAccessScope(ElementKey anElementKey);

}
