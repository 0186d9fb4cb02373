/*
 * Maps string keys to ApiItem values using two parallel arrays that share an index for each entry.
 * Lookups scan the keys linearly with ArrayUtil.indexOf. setItem chooses between adding, replacing
 * and removing, so a null item is never stored. The map is written and read as a version byte, a
 * short count, then key and item pairs in array order.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import com.lanladex.api.ApiItem;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * A serializable map from string keys to api items, backed by two parallel arrays.
 * Setting a null item removes the entry.
 **/

public class ApiItemMap {

	private String[] keys;
	private ApiItem[] items;

	
	public ApiItemMap() {
		keys = new String[0];
		items = new ApiItem[0];
	}
	
	/**
	 * Reads the layout that toBytes writes. The version byte is checked only when assertions are
	 * enabled.
	 */
	public ApiItemMap(ByteBuffer input) {
		byte version = input.get();
		assert version == 1;
		short length = input.getShort();
		keys = new String[length];
		items = new ApiItem[length];
		for (int i = 0; i < length; i++) {
			keys[i] = BufferCodec.readUtf16String(input);
			items[i] = ApiItem.createFromData(input);
		}
	}
	
	/**
	 * Returns the internal array, not a copy.
	 */
	public String[] getKeys() {
		return keys;
	}
	
	
	public ApiItem getItem(String key) {
		int index = ArrayUtil.indexOf(keys, key);
		return index >= 0 ? items[index] : null;
	}
	
	
	/**
	 * Covers four cases. An existing key with a null item removes the entry, and an existing key
	 * with an item replaces it in place. A new key with an item is appended, and a new key with
	 * null changes nothing.
	 */
	public void setItem(String key, ApiItem item) {
		int index = ArrayUtil.indexOf(keys, key);
		if (index >= 0) {
			if (item == null) {
				removeItem(index);
			} else {
				items[index] = item;
			}
		} else {
			if (item != null) {
				addItem(key, item);
			}
		}
	}
	
	
	private void removeItem(int index) {
		keys = ArrayUtil.removeStringAt(keys, index);
		items = ArrayUtil.removeAt(items, index, new ApiItem[items.length - 1]);
		assert keys.length == items.length;
	}
	
	
	private void addItem(String key, ApiItem item) {
		keys = ArrayUtil.append(keys, key, new String[keys.length + 1]);
		items = ArrayUtil.append(items, item, new ApiItem[items.length + 1]);
		assert keys.length <= Short.MAX_VALUE;
	}
	
	
	/**
	 * Writes version 1, the entry count as a short, then each key as a UTF-16 string followed by
	 * the item's own encoding. The constructor relies on exactly this order.
	 */
	public void toBytes(ByteBuffer data) {
		data.put((byte)1);
		data.putShort((short)keys.length);
		for (int i = 0; i < keys.length; i++) {
			BufferCodec.writeUtf16String(keys[i], data);
			items[i].toBytes(data);
		}
	}


	public static ApiItemMap fromBuffer(ByteBuffer data) {
		return new ApiItemMap(data);
	}
	
	@Override
	public String toString() {
		// Each entry is appended as key, tab, item, with no line break between entries.
		String ret = keys.length + " entries:\n";
		for (int i = 0; i < keys.length; i++) {
			ret += keys[i] + "\t" + items[i];
		}
		return ret;
	}
	
	
}
