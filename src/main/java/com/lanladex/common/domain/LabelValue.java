/*
 * A string label with a sequence number, stored as a type byte of 3, an int sequence and a UTF-16
 * string through BufferCodec. Equality, hashing and ordering use only the string, so the sequence
 * number plays no part in comparisons.
 */
package com.lanladex.common.domain;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.HashSet;

public class LabelValue implements Comparable {
	
	private String value;
	private int sequence;
	
	public LabelValue(ByteBuffer buff) {
		byte type = buff.get();
		assert type == 3;
		sequence = buff.getInt();
		value = BufferCodec.readUtf16String(buff);
	}
	
	public String getValue() {
		return value;
	}
	
	public int compareValue(LabelValue other) {
		return value.compareTo(other.getValue());
	}

	public boolean equals(Object other) {
		if (other instanceof LabelValue && compareValue((LabelValue) other) == 0) {
			return true;
		}
		return false;
	}
	
	public int hashCode() {
		return value.hashCode();
	}
	
	public String toString() {
		return value;
	}

	public static LabelValue read(ByteBuffer buff) {
		return new LabelValue(buff);
	}
	public void toBytes(ByteBuffer buff) {
		buff.put((byte) 3);
		buff.putInt(sequence);
		BufferCodec.writeUtf16String(value, buff);
	}

	/**
	 * If one array is null the other is returned as is, and null when both are null. Otherwise
	 * labels with the same value collapse in the HashSet, and the one from a is kept because add
	 * leaves an existing equal entry in place. The result follows the set's order, not the order
	 * of the inputs.
	 */
	public static LabelValue[] union(LabelValue[] a,LabelValue[] b) {
		if (a == null) return b;
		if (b == null) return a;
		HashSet set = new HashSet();
		for (LabelValue lv : a) {
			set.add(lv);
		}
		for (LabelValue lv : b) {
			set.add(lv);
		}
		LabelValue[] result = new LabelValue[set.size()];
		return (LabelValue[]) set.toArray(result);
	}
	
	public int compareTo(Object other) {
		return compareValue((LabelValue) other);
	}
	
}
