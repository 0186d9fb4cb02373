/*
 * Holds a byte array that is either read from a buffer as an int length followed by that many
 * bytes, or produced once by computeData on the first getData call and then cached; toBytes writes
 * the same layout back.
 */
package com.lanladex.common.persistence.serialization;

import com.lanladex.common.exception.NotImplementedException;

import java.nio.ByteBuffer;

/**
 * Byte data that is computed on first access and written with a length prefix.
 */
public class LazyBytes {
	public LazyBytes() {
	}

	public LazyBytes(ByteBuffer in) {
		int len = in.getInt();
		data = new byte[len];
		in.get(data);
	}

	private byte[] data;

	public void toBytes(ByteBuffer out) {
		byte[] data = getData();
		out.putInt(data.length);
		out.put(data);
	}

	public byte[] getData() {
		if (data == null) {
			data = computeData();
		}
		return data;
	}

	protected byte[] computeData() {
		throw new NotImplementedException();
	}

	public static LazyBytes fromBuffer(ByteBuffer byteBuffer) {
		return new LazyBytes(byteBuffer);
	}

}
