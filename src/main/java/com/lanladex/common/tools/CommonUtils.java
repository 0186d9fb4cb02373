package com.lanladex.common.tools;

import java.util.Random;

public class CommonUtils
{
	public static final Random random = new Random ();

	/**
	 * Two nulls count as equal, and null never equals a non-null value.
	 */
	public static boolean equals (final Object o1, final Object o2)
	{
		if (o1 == null && o2 == null) {
			return true;
		}
		if (o1 != null && o2 != null) {
			return o1.equals (o2);
		}
		return false;
	}

	/**
	 * Checks if the given bit mask has all of the given bit flag set
	 * 
	 * @param bitmask
	 * @param bitFlag
	 * @return here is what it does.
	 *         <ul>
	 *         <li><code>CommonUtils.hasBits(0x11,0x10) = true</code></li>
	 *         <li><code>CommonUtils.hasBits(0x10,0x10) = true</code></li>
	 *         <li><code>CommonUtils.hasBits(0x10,0x11) = false</code></li>
	 *         <li><code>CommonUtils.hasBits(0x11,0x11) = true</code></li>
	 *         <li><code>CommonUtils.hasBits(0x00,0x00) = true</code></li>
	 *         <li><code>CommonUtils.hasBits(0x10,0x00) = true</code></li>
	 *         <li><code>CommonUtils.hasBits(0x01,0x10) = false</code></li>
	 *         </ul>
	 */
	public static boolean hasBits (final byte bitmask, final byte bitFlag)
	{
		// A zero flag is always contained in any mask.
		return (bitmask & bitFlag) == bitFlag ? true : false;
	}

	public static byte toggleBits (final byte bitmask, final byte bitFlag, final boolean enable)
	{
		// Returns the mask unchanged when the flag is already in the requested state.
		if (enable ? hasBits (bitmask, bitFlag) : (bitmask & bitFlag) == 0) {
			return bitmask;
		}
		return (byte) (enable ? (bitmask | bitFlag) : (bitmask & ~bitFlag));
	}

	public static short mixHash (final int m1, final int m2)
	{
		int h = m1;
		h *= 0x51d391d1;
		h = (h ^ 0xe76dd87f) ^ m2;
		h *= 0x51d391d1;
		h = (h ^ 0xe76dd87f);
		// Folds the high half into the low half before the short truncation, so all 32 bits affect
		// the result.
		h = h ^ (h >> 16);
		return (short) h;
	}

	public static boolean hasFreeMemory(long desired){
		long free = Runtime.getRuntime().freeMemory();
		if (free >= desired){
			return true;
		}else{
			// Free heap is counted as unused space in the current heap plus the room the heap can
			// still grow to maxMemory.
			if (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + free >desired){
				return true;
			}
		}
		return false;
	}
}
