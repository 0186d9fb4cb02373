/*
 * Delegates each string comparison to NaturalOrder.compareNatural.
 */
package com.lanladex.common.tools;

import java.util.Comparator;

class StringComparator implements Comparator<String> {
	public int compare(String a, String b) {
		return NaturalOrder.compareNatural(a, b);
	}
}
