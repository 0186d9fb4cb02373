/*
 * Pairs an element key with its integer stamp. It writes or reads that pair to a ByteBuffer as the
 * key's own encoding followed by a four-byte int.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import com.lanladex.common.domain.ElementKey;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class ElementStampTupel  implements Serializable{

	private static final long serialVersionUID = 1L;

	public ElementKey elem;
	public int stamp;
	public ElementStampTupel(ElementKey elem, int stamp) {
		super();
		this.elem = elem;
		this.stamp = stamp;
	}
	public String toString(){
		return elem.toString()+"\t"+stamp;
	}
	public void toBytes(ByteBuffer buffer) {
		this.elem.toBytes(buffer);
		buffer.putInt(stamp);
	}
	/**
	 * Reads in the same order that toBytes writes, key first and then stamp, because Java
	 * evaluates constructor arguments left to right.
	 */
	public static ElementStampTupel createFromData(ByteBuffer buffer) {
		return new ElementStampTupel(ElementKey.createFromData(buffer),buffer.getInt());
	}
}
