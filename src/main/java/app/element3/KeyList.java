/*
 * Ordered list of ElementKey values with an optional parallel array of per-key flag bytes; inserts
 * keep keys grouped by element type in ascending type order. Insert and remove replace the array
 * instead of editing it, so unsynchronized readers copy the reference once and loop over one
 * consistent array. Serialization writes version 3 when flags exist and version 1 otherwise.
 */
package app.element3;

import app.logging.ErrorReporter;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;

public class KeyList implements Cloneable {
	/**
	 * Null when no flag is set; otherwise it holds one byte per key at the same index.
	 */
	private byte [] flags;
	private ElementKey [] keys;


	public KeyList(){
		this.keys = new ElementKey [0];
	}

	public KeyList(ByteBuffer data) {
		byte version = data.get();
		int nKeys = BufferCodec.readCompactInt(data);

		// Version 3 carries one flag byte per key, versions 1 and 2 carry the same number of bytes
		// but they are skipped, and version 4 carries none.
		if (version == 3 ){
			this.flags = new byte [nKeys];
			data.get(flags);
		} else if (version == 1 || version == 2) {
			data.position(data.position()+nKeys);
		} else {
			assert version == 4;
		}
		this.keys = new ElementKey [nKeys];
		for (int i=0; i< nKeys; i++){
			this.keys[i] = ElementKey.createFromData(data);
		}
	}

	public int indexOf(ElementKey key) {
		ElementKey [] keys = this.keys; // ensure thread safety
		for (int i=0; i<keys.length; i++){
			if (keys[i].equals(key))
				return i;
		}
		return -1;
	}


	public boolean isFlagSet(int i) {
		if (this.flags == null)
			return false;
		// Only the lowest bit counts as the flag.
		return CommonUtils.hasBits(this.flags[i], (byte) 1);
	}

	public ElementKey [] getKeys() {
		return this.getKeyArray();
	}
	
	public ElementKey getKey(int index) {
		return this.keys[index];
	}

	public int indexOfType(byte elementType) {
		ElementKey [] keys = this.keys; // for thread safety
		for (int i=0; i<keys.length ;i++){
			if (keys[i].getElementType() == elementType)
				return i;
		}
		return -1;
	}

	public ElementKey[] getKeyArray() {
		return this.keys;
	}

	public synchronized void addKey(ElementKey key) {
		assert key != null;
		if (this.indexOf(key) != -1){
			ErrorReporter.getLogger().warning("Tried to add already existing child "+key+" to "+this);
		} else {
			this.insertAt(key, findInsertIndex(key.getElementType()));
		}
	}

	private int findInsertIndex(byte elementType) {
		// find correct index by type
		for (int i=0; i< this.keys.length; i++){
			// Example: with key types [1,1,3,5], type 3 gives index 2 and type 4 gives index 3; a
			// type above all of them gives the array length.
			if (this.keys[i].getElementType() >= elementType){
				return i;
			}
		}
		return this.keys.length;
	}

	/**
	 * position counts existing keys of the same type to skip. Example: with types [1,1,3,5], a new
	 * type-3 key at position 1 starts at index 2, skips the type-3 key there and is inserted at 3;
	 * position 0 inserts it at 2.
	 */
	public synchronized void insertKey(ElementKey key, int position) {
		int pos = findInsertIndex(key.getElementType());
		while (pos < this.keys.length && position > 0 ){
			if (this.keys[pos].getElementType() == key.getElementType()){
				position--;
			}
			pos++;
		}
		this.insertAt(key, pos);
	}

	private void insertAt(ElementKey key, int index) {
		this.keys = ArrayUtil.insertAt(this.keys, key, index, new ElementKey [this.keys.length+1]);
		// Keeps flags aligned with keys by inserting a zero flag at the same index.
		if (this.flags != null)
			this.flags = ArrayUtil.insertByteAt(this.flags, (byte) 0, index);
	}

	/**
	 * Removes each given key and counts those for which removeKey returned a nonzero type; null
	 * input returns 0.
	 */
	public synchronized int countPresent(ElementKey [] toRemove) {
		int i = 0;
		if (toRemove != null){
			for (ElementKey key : toRemove){
				if (removeKey(key) != 0)
					i++;
			}
		}
		return i;
	}

	public synchronized byte removeKey(ElementKey key) {
		for (int i=0; i<this.keys.length; i++){
			if (this.keys[i].equals(key)){
				byte elementType = this.keys[i].getElementType();
				ElementKey [] newKeys = new ElementKey [this.keys.length-1];
				ArrayUtil.removeAt(this.keys, i, newKeys);
				this.keys = newKeys;
				if (flags != null){
					flags = ArrayUtil.removeByteAt(flags, i);
				}
				return elementType;
			}
		}
		// Zero also signals that the key was not found.
		return (byte)0;
	}

	@Override
	public KeyList clone() {
		try {
			KeyList clone;
			//avoid call of superconstructor
			clone = (KeyList) super.clone();
			clone.keys = this.keys.clone();
			clone.flags = this.flags == null ? null : this.flags.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public synchronized void toBytes(ByteBuffer data){
		int version = flags == null ? 1 : 3;
		data.put((byte) version);
		BufferCodec.putVarInt(this.keys.length, data);
		if (version == 3){
			assert this.flags != null;
			data.put(this.flags);
		} else {
			// Without flags, version 1 is written with a zero byte per key, matching the bytes the
			// reader skips.
			data.put(new byte[this.keys.length]);
		}
		for (ElementKey key : this.keys){
			key.toBytes(data);
		}
	}

	public void setKey(int i, ElementKey childKey) {
		this.keys[i] = childKey;
	}

	public void setFlag(int i, byte flag, boolean set) {
		if (this.flags == null){
			// Flags are allocated on the first set; clearing a flag when no flags exist does
			// nothing.
			if (set)
				this.flags = new byte[keys.length];
			else
				return;
		}

		this.flags[i] = CommonUtils.toggleBits(flags[i], (byte) 1, set);
		if (! set){
			// Once every flag is zero the array is dropped, so toBytes falls back to version 1.
			this.clearFlagsIfEmpty();
		}
	}

	private void clearFlagsIfEmpty() {
		for (byte flag : this.flags){
			if (flag != 0)
				return;
		}
		this.flags = null;
	}




}
