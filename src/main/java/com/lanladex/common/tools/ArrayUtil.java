/*
 * Static helpers that build changed copies of arrays: removing, inserting, appending,
 * concatenating and shuffling, plus comparing and printing. Most Object-array variants write into
 * a result array that the caller supplies, sized one more or one less than the input, so the
 * caller picks the runtime element type. The primitive variants allocate their own result. Inputs
 * stay unchanged except in replaceAll, and in pushBounded once its bound is reached.
 */
package com.lanladex.common.tools;

import java.util.Collection;
import java.util.Random;

public class ArrayUtil {


	
	/**
	 * out must be exactly one shorter than input. Elements before i are copied as they are, and
	 * those after i shift down by one; for example {a,b,c} with i=1 gives {a,c}. The asserts run
	 * only when assertions are enabled.
	 */
	public static <T> T[] removeAt(T [] input,int i, T [] out) {
		assert (i<input.length);
		assert(input.length==out.length+1);
		System.arraycopy(input, 0, out, 0, i);
		System.arraycopy(input, i+1, out, i, out.length-i);
		return out;
	}

	/**
	 * Returns a new array one shorter than input, with the byte at idx left out. idx must be a
	 * valid index, or arraycopy throws.
	 */
	public static byte [] removeByteAt(byte [] input,int idx) {
		assert (idx<input.length);
		byte result[]=new byte[input.length-1];
		System.arraycopy(input, 0, result, 0, idx);
		System.arraycopy(input, idx+1, result, idx, result.length-idx);
		return result;
	}
	
	/**
	 * Same shift as removeByteAt but with no assertion; an empty input fails at allocation because
	 * the size would be negative.
	 */
	public static int [] removeIntAt(int [] input,int idx) {
		int result[]=new int[input.length-1];
		System.arraycopy(input, 0, result, 0, idx);
		System.arraycopy(input, idx+1, result, idx, result.length-idx);
		return result;
	}
	
	
	public static String [] removeStringAt(String [] input,int idx) {
		String result[]=new String[input.length-1];
		System.arraycopy(input, 0, result, 0, idx);
		System.arraycopy(input, idx+1, result, idx, result.length-idx);
		return result;
	}
	
	/**
	 * Copies from index 0 and stops when either array runs out.
	 */
	public static Object[] copyInto(Object[] input,Object[] output) {
		return copyFrom(input,0,output);
	}
	
	/**
	 * Copies input[idx..] to the front of output, cut to output's length. Slots past the copied
	 * range keep their old contents. Example: input length 5, idx 2 and output length 2 copy
	 * input[2] and input[3].
	 */
	public static Object[] copyFrom(Object[] input,int idx,Object [] output) {
		for (int i=idx;i<input.length;i++) {
			if (i-idx>=output.length) break;
			output[i-idx] = input[i];
		}
		return output;
	}

	/**
	 * Removes the first element equal to o. equals is called on each element of set in turn, so
	 * those elements must be non-null. If nothing matches, set itself is returned and result is
	 * untouched, so callers can detect a miss by identity.
	 */
	public static <T> T[] removeElement(T [] set,Object o,T [] result) {
		assert(result.length+1==set.length);
		for (int i=0;i<set.length;i++) {
			if (set[i].equals(o)) {
	    		System.arraycopy(set, 0, result, 0, i);
	    		System.arraycopy(set, i+1, result, i, set.length-i-1);
	    		return result;
			}
		}
		return set;
		
	}

	/**
	 * Returns null instead of an empty array when the single element is the one removed; otherwise
	 * it behaves like removeElement.
	 */
	public static Object[] removeElementOrNull(Object [] set,Object o,Object [] result) {
		if (set.length==1 && set[0].equals(o)) return null;
		return removeElement(set,o,result);	
	}
	
	/**
	 * result needs at least set.length+1 slots; o goes right after the copied elements.
	 */
	public static <T> T[] append(T[] set, T o, T [] result) {
		System.arraycopy(set, 0, result, 0, set.length);
		result[set.length]=o;
		return result;
	}

	public static <T> T[] insertAt(T[] subscribers, T o, int inputIdx, T[] result) {
		// The index is clamped to 0..subscribers.length, so a negative index inserts at the front
		// and a too-large one appends; for example length 3 with inputIdx 9 gives idx 3, an
		// append.
		int idx=Math.max(0, Math.min(inputIdx,subscribers.length));
		System.arraycopy(subscribers, 0, result, 0,idx);
		result[idx]=o;
		System.arraycopy(subscribers, idx, result, idx+1, subscribers.length-idx);
		return result;
	}

	/**
	 * Null slots are skipped while searching. If o is already present, the same set comes back and
	 * result is not used.
	 */
	public static <T> T[] appendIfAbsent(T[] set, T o, T [] result) {
		assert (o!=null);
		for (Object i:set)
		{
			if (i==null) continue;
			if (i.equals(o)) return set;
		}
		return append(set,o,result);
	}

	/**
	 * Unlike insertAt, idx is not clamped and must lie in 0..input.length.
	 */
	public static Object[] insertAtIndex(Object[] input,int idx,Object o,Object[] result) {
		System.arraycopy(input, 0, result, 0, idx);
		result[idx]=o;
		System.arraycopy(input, idx, result, idx+1, input.length-idx);
		return result;
	}

	public static boolean contains(Object [] set,Object o)
	{
		// A null array counts as holding nothing, and null entries never match, so looking up null
		// gives false.
		if (set==null) return false;
		for (Object x:set) {
			if (x!=null && x.equals(o)) return true;
		}
		return false;
	}

	public static Object[] concat(Object[] first, Object[] second, Object [] result) {
		assert (result.length==first.length+second.length);
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Joins elements with ", " and prints null entries as null. A null array and an empty array
	 * each give their own marker.
	 */
	public static String toString(Object[] array) {
		if (array==null) return "null";
		if (array.length==0) return "empty";
		String result=array[0]==null?"null":array[0].toString();
		for (int i=1;i<array.length;i++) {
			result+=", "+(array[i]==null?null:array[i].toString());
		}
		return result;
	}

	public static long[] appendLong(long[] longs, long v) {
		// Appending is inserting at the current length. A null array counts as empty and yields a
		// one-element array, in which case idx is ignored.
		return insertLongAt(longs,v,longs==null?0:longs.length);
	}

	public static long[] insertLongAt(long[] longs, long v, int idx) {
		if (longs==null) return new long[]{v};
		long result[]=new long[longs.length+1];
		System.arraycopy(longs, 0, result, 0, idx);
		result[idx]=v;
		System.arraycopy(longs, idx, result, idx+1, longs.length-idx);
		return result;
	}

	public static int indexOf(Object [] array,Object item) {
		for (int i=0;i<array.length;i++) {
			// Identity is checked first, which also finds a null item; equals is tried next.
			// Returns -1 when the item is absent.
			if (array[i]==item) return i;
			if (array[i]!=null && array[i].equals(item)) return i;
		}
		return -1;
	}
 
	public static boolean equals(byte [] a, byte [] b) {
		if (a.length!=b.length) return false;
		for (int i=0;i<a.length;i++) {
			if (a[i]!=b[i]) return false;
		}
		return true;
	}
	
	public static boolean equals(Object[] a, Object[] b) {
		if (a==null) {
			if (b==null) return true;
			else return false;
		}
		if (b==null) return false;
		if (a.length!=b.length) return false;
		for (int i=0;i<a.length;i++) {
			if (!a[i].equals(b[i])) return false;
		}
		return true;
	}

	public static Object [] replaceAll(Object [] array,Object original,Object replacement) {
		for (int i=0;i<array.length;i++) {
			// Works in place and replaces only entries identical (==) to original, not ones that
			// are merely equal.
			if (array[i]==original) array[i]=replacement;
		}
		return array;
	}

	public static int [] copyIntsInto(int[] input, int[] result) {
		// Copies as many ints as fit in the shorter array; the rest of result keeps its contents.
		System.arraycopy(input, 0, result, 0, Math.min(input.length, result.length));
		return result;
	}

	public static int [] insertIntAt(int[] input, int v, int idx) {
		int result[]=new int[input.length+1];
		System.arraycopy(input, 0, result, 0, idx);
		result[idx]=v;
		System.arraycopy(input, idx, result, idx+1, input.length-idx);
		return result;
	}

	public static byte[] insertByteAt(byte[] input, byte v, int idx) {
		byte result[]=new byte[input.length+1];
		System.arraycopy(input, 0, result, 0, idx);
		result[idx]=v;
		System.arraycopy(input, idx, result, idx+1, input.length-idx);
		return result;
	}

	private final static Random RANDOM=new Random();
	/**
	 * Knuth shuffle
	 */
	public static Object [] shuffled(Object [] input) {
		// Arrays of length 0 or 1 come back as the same instance, not a copy. Longer ones are
		// cloned, so input is never reordered.
		if (input.length<=1) return input;
		Object [] result=input.clone();
		for (int i=0;i<result.length;i++) {
			// r is drawn from i..length-1 inclusive, so an element may stay where it is; for
			// example length 4 and i=1 give r in 1..3.
			int r=i+RANDOM.nextInt(result.length-i);
			Object temp=result[i];
			result[i]=result[r];
			result[r]=temp;
		}
		return result;
	}

	public static String collectionToString(Collection c) {
		return ArrayUtil.toString(c.toArray());
	}

	/**
	 * Returns the same array when b is already present; otherwise returns a new array with b at
	 * the end.
	 */
	public static byte[] addByteIfAbsent(byte[] array, byte b) {
		for (byte i:array) {
			if (i==b) return array;
		}
		byte new_[]=new byte[array.length+1];
		System.arraycopy(array, 0, new_, 0, array.length);
		new_[array.length]=b;
		return new_;
	}
	
	/**
	 * Adds the item to the array if not already there.
	 * If the array already holds maxSize or more elements, the oldest item is
	 * discarded in place to make room for the new one.
	 */
	public static <T> T [] pushBounded(T [] items,T v,T [] newItems,int maxSize) {
		// Below the bound this is appendIfAbsent, so newItems must have items.length+1 slots. At
		// or above it newItems is ignored: elements shift down one, items[0] is dropped and v
		// fills the last slot of the same array. Example: {a,b,c} with maxSize 3 and v=d becomes
		// {b,c,d} in place.
		if (items.length<maxSize) {
			return appendIfAbsent(items,v,newItems);
		} else {
			if (contains(items,v)) return items;
			System.arraycopy(items,1,items,0,items.length-1);
			items[items.length-1]=v;
			return items;
		}
	}

	public static long[] downsample(long[] valueChunkSummation, int divide) {
		// Keeps every divide-th value starting at index 0 and drops a trailing partial group;
		// length 10 with divide 3 keeps indexes 0, 3 and 6.
		long [] newValues=new long[valueChunkSummation.length/divide];
		for (int i=0;i<newValues.length;i++) {
			newValues[i]=valueChunkSummation[i*divide];
		}
		return newValues;
	}

	public static boolean containsByte(byte[] array, byte item) {
		for (byte b:array) {
			if (b==item) return true;
		}
		return false;
	}

	public static String toString(int[] a) {
		if (a==null) return "null";
		if (a.length==0) return "empty";
		String result=String.valueOf(a[0]);
		for (int i=1;i<a.length;i++) {
			result+=", "+a[i];
		}
		return result;
	}
}
