/*
 * Checked exception thrown by DatabaseLocalFile.verify when the computed hash differs from the
 * entry's key. It keeps both keys and names them in its message.
 */
package com.lanladex.domain.content.cache.data;

import com.lanladex.common.data.HashKey;

public class HashCheckFailedException extends Exception {
	private HashKey found;
	private HashKey expected;

	public HashCheckFailedException(HashKey found, HashKey expected) {
		super("Found " + found + " but expected " + expected);
		this.found = found;
		this.expected = expected;
	}

	public HashKey getFound() {
		return found;
	}

	public HashKey getExpected() {
		return expected;
	}

	private static final long serialVersionUID = 1L;
}
