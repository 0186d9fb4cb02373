/*
 * Maps a negative size byte to a count by range: 0 for -1..-19, 1 for -20..-50, 2 for -51..-100, 3
 * for -101..-127, and -1 for -128.
 */
package com.lanladex.data.routing.internal.messages;

public class MessageLengths {
	public static int varIntLength(byte size) {
		assert size <= -1;
		if (size > -20) {
			return 0;
		}
		if (size > -51) {
			return 1;
		}
		if (size > -101) {
			return 2;
		}
		if (size > -128) {
			return 3;
		}
		return -1;
	}
}
