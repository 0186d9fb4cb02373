/*
 * Pairs element keys with name hash codes in two parallel arrays kept sorted by hash, so that
 * contains can binary-search them. add first removes any entry for the key, then inserts key and
 * hash at the same sorted position to keep both arrays aligned. Names are matched by hash alone,
 * so two names with equal hash codes are treated the same. The index is serialized as a version
 * byte, a short count, then key and hash pairs.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Keeps element keys together with a sorted array of name hashes, both kept in sync,
 * allowing fast checks whether a name or any name of a path is contained.
 **/
public class ElementKeyIndex  implements Cloneable {

	private ElementKey[] keys;
	private int[] hashes;

	
	public ElementKeyIndex(NodeName name, ElementKey elementKey) {
		keys = new ElementKey[] { elementKey };
		hashes = new int[] { name.hashCode() };
	}
	
	
	/**
	 * Reads the hashes in stored order without re-sorting, so the binary search in contains
	 * depends on the stream having come from toBytes.
	 */
	public ElementKeyIndex(ByteBuffer input) {
		byte version = input.get();
		assert version == 1;
		short length = input.getShort();
		keys = new ElementKey[length];
		hashes = new int[length];
		for (int i = 0; i < length; i++) {
			keys[i] = ElementKey.createFromData(input);
			hashes[i] = input.getInt();
		}
	}

	
	/**
	 * Returns the key array of this element key index. Do not modify this array.
	 */
	public ElementKey[] getKeys() {
		return keys;
	}

	
	public void add(ElementKey elementKey, FileName name) {
		remove(elementKey);

		assert ArrayUtil.indexOf(keys, elementKey) == -1;
		// For example, with hashes [3, 9] and a new hash 5, binarySearch returns -2 and insertPos
		// becomes 1, giving [3, 5, 9]. The key is inserted at the same index.
		int insertPos = Arrays.binarySearch(hashes, name.hashCode());
		if (insertPos < 0) insertPos = -insertPos - 1;
		
		hashes = ArrayUtil.insertIntAt(hashes, name.hashCode(), insertPos);
		keys = ArrayUtil.insertAt(keys, elementKey, insertPos, new ElementKey[keys.length + 1]);
	}

	
	public void remove(ElementKey elementKey) {
		// Finds the key by a linear scan and drops the same index from both arrays.
		int pos = ArrayUtil.indexOf(keys, elementKey);
		if (pos >= 0) {
			hashes = ArrayUtil.removeIntAt(hashes, pos);
			keys = ArrayUtil.removeAt(keys, pos, new ElementKey[keys.length - 1]);
		}
	}
	

	public boolean containsAny(FilePath path) {
		// Returns true at the first path component whose name hash is present, and false for an
		// empty path.
		for (int i = 0; i < path.size(); i++) {
			if (contains(path.getNameAt(i))) {
				return true;
			}
		}
		return false;
	}

	public boolean contains(FileName name) {
		return Arrays.binarySearch(hashes, name.hashCode()) >= 0;
	}

	public boolean isEmpty() {
		return keys.length == 0;
	}
	
	
	@Override
	public ElementKeyIndex clone() {
		try {
			// The copy is shallow and shares both arrays with the original until one of them
			// reassigns its fields. The exception cannot occur because the class implements
			// Cloneable.
			return (ElementKeyIndex) super.clone();
		} catch (CloneNotSupportedException impossible) {
			throw new ApplicationRuntimeException(impossible);
		}
	}
	
	
	public void toBytes(ByteBuffer data) {
		data.put((byte)1);
		assert keys.length <= Short.MAX_VALUE;
		data.putShort((short)keys.length);
		for (int i = 0; i < keys.length; i++) {
			keys[i].toBytes(data);
			data.putInt(hashes[i]);
		}
	}

	public static ElementKeyIndex fromBuffer(ByteBuffer data) {
		return new ElementKeyIndex(data);
	}	
	
}
