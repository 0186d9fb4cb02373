package com.lanladex.common.domain;

/**
 * The flags that a search sends to choose its result categories: one per category of the
 * result tree.
 */
public class ElementTypeFlags {

	public static final int CATEGORIES = 7;

	/**
	 * @return flags with only the given category set
	 */
	public static boolean[] forType(byte type) {
		boolean[] flags = new boolean[CATEGORIES];
		flags[type] = true;
		return flags;
	}

}
