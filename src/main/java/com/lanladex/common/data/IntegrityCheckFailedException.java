/*
 * A checked exception for a metadata PartialKey that does not match the one derived from data; the
 * message names both keys.
 */
package com.lanladex.common.data;

public class IntegrityCheckFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public IntegrityCheckFailedException(PartialKey metaK, PartialKey fromData) {
		super(metaK + " does not match " + fromData);
	}

}
