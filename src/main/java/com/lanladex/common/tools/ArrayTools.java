package com.lanladex.common.tools;

/**
 * Array helpers in the names some callers use; the work is done by ArrayUtil.
 */
public class ArrayTools {

	/**
	 * Copies input from idx on into output, as far as output reaches.
	 */
	public static Object[] copyRange(Object[] input, int idx, Object[] output) {
		return ArrayUtil.copyFrom(input, idx, output);
	}

	/**
	 * result must have length set.length + 1.
	 */
	public static Object[] append(Object[] set, Object o, Object[] result) {
		return ArrayUtil.append(set, o, result);
	}

}
