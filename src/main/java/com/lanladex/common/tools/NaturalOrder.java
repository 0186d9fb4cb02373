package com.lanladex.common.tools;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders strings in a way that humans are likely to expect.
 * Numbers within the string are compared numerically with all other characters
 * compared as strings.
 */
public final class NaturalOrder {
	
    /**
     * Rejects a null collator here, so the failure happens at creation rather than at the first
     * comparison.
     */
    public static Comparator forCollator(final Collator collator) {
        if (collator==null) throw new NullPointerException("collator must not be null");
    	return new CollatorComparator(collator);
    }
    
    public static int compareWithCollator(Collator collator, String a,String b) {
        return compareChunks(a, b, true, collator);
    }

    /**
	 * Compare two sequences of characters where embedded numbers within the
	 * sequence will be compared as numbers, and all other characters will be
	 * compared as chars.
	 * <p>
	 * Compares two sequences of characters where embedded numbers will be
	 * compared as numbers, and all other characters will be compared as chars.
	 * If both inputs are the same this will be considered equality. If they are
	 * different, then number parts of the sequence will be compared
	 * numerically, and if those are equal, the sequences of characters will be
	 * compared one by one.
	 * 
	 * @param a
	 *            the first String to be compared.
	 * @param b
	 *            the reference String.
	 * @return the integer <code>0</code> if the two Strings have the same
	 *         characters and numbers; an integer less than <code>0</code> if
	 *         the first String is less than the second; an integer greater than
	 *         <code>0</code> if the first String is greater than the second.
	 */
	public final static int compareNatural(String a, String b) {
		return compareChunks(a, b, true, null);
	}
	
    /**
	 * Compare two sequences of characters where embedded numbers within the
	 * sequence will be compared as numbers, and all other characters will be
	 * compared as chars. This comparison is case insensitive.
	 * <p>
	 * Compares two sequences of characters where embedded numbers will be
	 * compared as numbers, and all other characters will be compared as chars.
	 * If both inputs are the same this will be considered equality. If they are
	 * different, then number parts of the sequence will be compared
	 * numerically, and if those are equal, the sequences of characters will be
	 * compared one by one.
	 * 
	 * @param a
	 *            the first String to be compared.
	 * @param b
	 *            the reference String.
	 * @return the integer <code>0</code> if the two Strings have the same
	 *         characters, case insensitively and numbers; an integer less than
	 *         <code>0</code> if the first String is less than the second; an
	 *         integer greater than <code>0</code> if the first String is
	 *         greater than the second.
	 */
	public final static int compareNaturalIgnoreCase(String a, String b) {
		return compareChunks(a, b, false, null);
	}

	/**
	 * Walks both strings together. Runs of digits are compared by value, and other runs by char or
	 * by collator. Null strings throw on length(). Results are signed differences, not only -1, 0
	 * or 1.
	 */
	private final static int compareChunks(String a, String b, boolean caseSensitive, Collator collator) {
		int indexA = 0;
		int indexB = 0;
		int numberA;
		int aLength = a.length();
		int bLength = b.length();
		while (true) {
			if (indexA == aLength && indexB == bLength) {
				// A is exhausted and B is exhausted
				return 0;
			} else if (indexA == aLength) {
				// A is exhausted first, and therefore B is larger
				return -1;
			} else if (indexB == bLength) {
				// B is exhausted first, and therefore A is larger
				return 1;
			} else {
				// A is not exhausted, and B is not exhausted
				char charA = a.charAt(indexA);
				char charB = b.charAt(indexB);
				boolean charAIsNumber = Character.isDigit(charA);
				boolean charBIsNumber = Character.isDigit(charB);
				if (charAIsNumber && charBIsNumber) {
					// A and B both have numbers starting at the current
					// position. Gobble up the leading 0s
					int zeroesA = 0;
					// Leading zeros are skipped but counted. For example, "007" and "7" have equal
					// value, and only the zero counts can then break the tie.
					while (charA == '0') {
						zeroesA++;
						indexA++;
						if (indexA == aLength) {
							break;
						} else {
							charA = a.charAt(indexA);
						}
					}
					int zeroesB = 0;
					while (charB == '0') {
						zeroesB++;
						indexB++;
						if (indexB == bLength) {
							break;
						} else {
							charB = b.charAt(indexB);
						}
					}
					// If one of the numbers has ended, then the not ended
					// number is larger
					boolean aIsExhausted = indexA == aLength || !Character.isDigit(charA);
					boolean bIsExhausted = indexB == bLength || !Character.isDigit(charB);
					// Zero-only runs on both sides are treated as equal and their counts are
					// dropped, so "a00b" and "a0b" compare as 0.
					if (aIsExhausted && bIsExhausted) {
						// both numbers consisted of zeros only
						continue;
					} else if (aIsExhausted && !bIsExhausted) {
						// A is exhausted first, and therefore B is larger
						return -1;
					} else if (bIsExhausted) {
						// B is exhausted first, and therefore A is larger
						return 1;
					} else {
						// both numbers still have characters
						numberA = 0;
						do {
							// numberA keeps the first differing digit. It decides only between
							// runs of equal length, because a longer run always wins. For "12" vs
							// "9", numberA is -8, but "12" is longer and so is larger.
							if (numberA == 0) {
								numberA = charA - charB;
							}
							indexA++;
							indexB++;
							if (indexA == aLength && indexB == bLength) {
								// A is exhausted and B is exhausted
								// B is exhausted at the same time
								// The numbers are of the same value
								// treat as if no zeros
								// the difference in zeros will be the result
								if (numberA != 0) {
									return numberA;
								} else {
									// Zero counts break the tie only when both strings end here.
									// "007" vs "7" gives 2 - 0 = 2, so more zeros sort later.
									return zeroesA - zeroesB;
								}
							} else if (indexA == aLength) {
								// A is exhausted first, and therefore B has
								// larger number
								if (numberA == 0) {
									return -1;
								}
								// B's number is longer if it goes on here
								if (Character.isDigit(b.charAt(indexB))) {
									return -1;
								} else {
									return numberA;
								}
							} else if (indexB == bLength) {
								// B is exhausted first, and therefore A has
								// larger number
								if (numberA == 0) {
									return 1;
								}
								// A's number is longer if it goes on here
								if (Character.isDigit(a.charAt(indexA))) {
									return 1;
								} else {
									return numberA;
								}
							} else {
								// A and B are not exhausted
								charA = a.charAt(indexA);
								charB = b.charAt(indexB);
								// When both runs end together with no differing digit, the break
								// below falls through to text comparison and the zero counts are
								// discarded.
								if (Character.isDigit(charA) || Character.isDigit(charB)) {
									if (!Character.isDigit(charA)) {
										// a's number ended first, b is bigger
										return -1;
									} else if (!Character.isDigit(charB)) {
										// b's number ended first, a is bigger
										return 1;
									}
									// both A and B are still numbers
									// continue
								} else {
									// neither A or B are digits anymore
									if (numberA != 0) {
										return numberA;
									}
									// continue to normal character processing
									break;
								}
							}
						} while (true);
					}
				} else {
					// not numbers
					if (collator != null) {
						// this is slower, but handles { "ä1", "1" } properly
						// Collate all 'non-digit'-sequences separately, then
						// join with the numbers
						int chunkStart1 = indexA;
						while (++indexA < aLength && !Character.isDigit(a.charAt(indexA)));
						int chunkStart2 = indexB;
						while (++indexB < bLength && !Character.isDigit(b.charAt(indexB)));
						// Each chunk runs up to the next digit or the string end. The
						// pre-increment consumes at least one char, so the outer loop always
						// advances.
						int result = collator.compare(a.substring(chunkStart1, indexA),b.substring(chunkStart2, indexB));
						// Equal chunks fall through so that the following digit runs are compared
						// next.
						if (result != 0) return result;
					} else {
						do {
							if (charA != charB) {
								if (caseSensitive) {
									// Found a difference of two different characters. Compare them.
									return charA - charB;
								} else {
									// Both the upper-case and lower-case mappings are tried, as
									// String.equalsIgnoreCase does, because some characters match
									// under only one of them.
									charA = Character.toUpperCase(charA);
									charB = Character.toUpperCase(charB);
									if (charA != charB) {
										charA = Character.toLowerCase(charA);
										charB = Character.toLowerCase(charB);
										if (charA != charB) {
											// Still different. Compare them.
											return charA - charB;
										}
									}
								}
							}
							indexA++;
							indexB++;
							if (indexA == aLength && indexB == bLength) {
								// A is exhausted and B is exhausted
								// No differences found.
								return 0;
							} else if (indexA == aLength) {
								// A is exhausted first, and therefore B is larger
								return -1;
							} else if (indexB == bLength) {
								// B is exhausted first, and therefore A is larger
								return 1;
							} else {
								// A digit on either side ends this run. The outer loop then
								// compares numbers if both sides are digits, or compares chars
								// again if only one is.
								charA = a.charAt(indexA);
								charB = b.charAt(indexB);
								// As long as we aren't seeing digits,
								// treat as plain characters
								if (Character.isDigit(charA) || Character.isDigit(charB)) {
									// Switch back to numeric processing
									break;
								}
							}
						} while (true);
					}
				}
			}
		}
	}
	
	private final static Comparator CASE_SENSITIVE = new StringComparator();

	private final static Comparator CASE_INSENSITIVE = new PlainStringComparator();
	
	private NaturalOrder() {}

}
