package com.lanladex.common.tools;

/**
 * Flag bits in a byte.
 */
public class BitUtil {

	/**
	 * @return whether all of the given bits are set
	 */
	public static boolean hasBits(byte flags, byte bits) {
		return (flags & bits) == bits;
	}

	/**
	 * @return flags with the given bits set or cleared
	 */
	public static byte toggleBits(byte flags, byte bits, boolean set) {
		return (byte) (set ? (flags | bits) : (flags & ~bits));
	}

}
