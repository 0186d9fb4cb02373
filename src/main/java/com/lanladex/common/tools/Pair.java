/*
 * Holds two public, mutable objects compared by value; equals, hashCode and toString call methods
 * on both, so a null component throws NullPointerException. The XOR hash gives swapped pairs the
 * same hash.
 */
package com.lanladex.common.tools;

public class Pair {

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object first;
	public Object second;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Pair) {
			Pair other = (Pair) obj;
			return first.equals(other.first) && second.equals(other.second);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return first.hashCode() ^ second.hashCode();
	}

	@Override
	public String toString() {
		return "(" + first.toString() + ", " + second.toString() + ")";
	}
}
