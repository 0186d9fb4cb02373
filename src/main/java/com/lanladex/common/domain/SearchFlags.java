package com.lanladex.common.domain;

/**
 * Search preference flags as a byte: bit i chooses result category i (see ElementTypeFlags).
 */
public class SearchFlags {

	public static boolean[] decodeFlags(byte flags) {
		boolean[] result = new boolean[ElementTypeFlags.CATEGORIES];
		for (int i = 0; i < result.length; i++) {
			result[i] = (flags & (1 << i)) != 0;
		}
		return result;
	}

}
