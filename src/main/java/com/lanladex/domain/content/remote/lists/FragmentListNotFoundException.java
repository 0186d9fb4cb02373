/*
 * Checked exception whose message names the hash key of the fragment list that was not found.
 */
package com.lanladex.domain.content.remote.lists;

import com.lanladex.common.data.HashKey;

public class FragmentListNotFoundException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public FragmentListNotFoundException(HashKey keyKey) {
		super("Fragment list not found for " + keyKey.toString());
	}
}
