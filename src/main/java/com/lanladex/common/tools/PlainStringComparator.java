/*
 * Delegates each string comparison to NaturalOrder.compareNaturalIgnoreCase.
 */
package com.lanladex.common.tools;

import java.util.Comparator;

class PlainStringComparator implements Comparator<String> {
	public int compare(String a, String b) {
		return NaturalOrder.compareNaturalIgnoreCase(a, b);
	}
}
