/*
 * Fixed-size table of int keys paired with byte arrays, filled slot by slot in insertion order.
 */
package com.lanladex.domain.content.cache.data;

import com.lanladex.common.exception.ApplicationRuntimeException;

public class KeyedByteCache {
	int keys[];
	byte[][] data;
	int pos;

	public KeyedByteCache(int size) {
		keys = new int[size];
		data = new byte[size][];
		pos = 0;
	}

	/**
	 * Scans every slot, not only those below pos, so entries written before clear stay findable
	 * until overwritten. With duplicate keys, the lowest slot wins.
	 */
	public byte[] findData(int key) {
		for(int i=0;i< keys.length; i++){
			if(keys[i] == key && data[i]!=null){
				return data[i];
			}
		}
		return null;
	}

	public void put(int key, byte[] data, boolean overwrite){
		// When full, overwrite restarts filling at slot 0; otherwise put throws an unchecked
		// exception.
		if(isFull()){
			if(overwrite){
				clear();
			} else {
				throw new ApplicationRuntimeException();
			}
		}
		keys[pos]=key;
		this.data[pos]=data;
		pos++;
	}

	public boolean isFull() {
		return pos==keys.length;
	}
	
	public void clear(){
		pos=0;
	}
}
