/*
 * A checked exception for a PartitioningKey outside the handled range; the message names the key.
 */
package com.lanladex.common.data;

public class NotInKeyRangeException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotInKeyRangeException(PartitioningKey key) {
		super(key + " is not in my range");
	}

}
