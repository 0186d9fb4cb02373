/*
 * One key/value record of the cache file: a version byte of 1, the int key, the int length of the
 * value, then the bytes from ObjectSerializer. writeTo emits this layout and the stream
 * constructor reads it, throwing EOFException at a clean end and FileCorruptedExcepion for a short
 * header or another version.
 */
package com.lanladex.common.persistence.trivial;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheEntry {
	private int key;
	private Object value;

	public CacheEntry(int key, Object value) {
		this.key = key;
		this.value = value;
	}

	public CacheEntry(FileInputStream f) throws IOException {
		// The header is 9 bytes: 1 version byte plus two 4-byte ints.
		int l = 1 + 4 + 4;
		byte[] header = new byte[l];
		// read
		int n = 0;
		while (n < l) {
			int i = f.read(header, n, header.length - n);
			if (i == -1)
				break;
			n += i;
		}
		// check
		if (n == 0) {
			assert (f.read() == -1); // sanity check
			throw new EOFException();
		}
		if (n < l) {
			throw new FileCorruptedExcepion();
		}
		// parse
		if (header[0] == 1) {
			try {
				key = BufferCodec.bytesToIntRange(header, 0 + 1, 4);
				int len = BufferCodec.bytesToIntRange(header, 0 + 1 + 4, 4);
				byte[] data = new byte[len];
				// A data block shorter than the stored length is treated as end of file, not as
				// corruption.
				if (f.read(data) < data.length) {
					assert (f.read() == -1); // sanity check
					throw new EOFException();
				}
				value = ObjectSerializer.INSTANCE.deserialize(data);
			} catch (IllegalArgumentException e) {
				throw new FileCorruptedExcepion(e);
			}
		} else {
			throw new FileCorruptedExcepion(FormatUtils.bytesToHex(header));
		}
	}

	public int getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public void writeTo(FileOutputStream f) throws IOException {
		byte header = 1; // version
		f.write(header);
		byte[] data = BufferCodec.intToBytes(key);
		f.write(data);
		data = ObjectSerializer.INSTANCE.serialize(value);
		f.write(BufferCodec.intToBytes(data.length));
		f.write(data);
	}
}
