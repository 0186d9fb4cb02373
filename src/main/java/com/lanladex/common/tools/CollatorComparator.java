/*
 * Adapts a Collator to Comparator<String> by passing each pair of strings, with the collator, to
 * NaturalOrder.compareWithCollator.
 */
package com.lanladex.common.tools;

import java.text.Collator;
import java.util.Comparator;

class CollatorComparator implements Comparator<String> {
	private final Collator collator;

	CollatorComparator(Collator collator) {
		this.collator = collator;
	}

	public int compare(String a, String b) {
		return NaturalOrder.compareWithCollator(collator, a, b);
	}
}
