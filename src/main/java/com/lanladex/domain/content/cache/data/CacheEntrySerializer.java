/*
 * Converts cache entries to and from byte arrays for ISerializer. Writing goes through a reusable
 * buffer that grows when an entry does not fit, and reading rebuilds a LocalFile through
 * LocalFile.fromBuffer with the FileCache context.
 */
package com.lanladex.domain.content.cache.data;

import app.cache.FileCache;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import solrira.serializer.ISerializer;

public class CacheEntrySerializer implements ISerializer {

	private FileCache context;
	private ByteBuffer buffer;

	public CacheEntrySerializer(FileCache context) {
		this.context = context;
		this.buffer = ByteBuffer.allocate(1024);
	}

	public LocalFile fromBytes(byte[] arr, int off) {
		return LocalFile.fromBuffer(context, ByteBuffer.wrap(arr, off, arr.length - off));
	}

	public byte[] toBytes(Object obj) {
		return serialize((LocalFile) obj);
	}

	/**
	 * Serializes into the shared buffer and copies out only the bytes written; the buffer grows by
	 * doubling and keeps its larger size for later calls.
	 */
	public byte[] serialize(LocalFile data) {
		buffer.clear();
		while (true) {
			try {
				data.toBytes(buffer);
				break;
			} catch (BufferOverflowException e) {
				// Retries the whole entry in the new buffer, so a 3000-byte entry needs 1024, then
				// 2048, then 4096.
				buffer = ByteBuffer.allocate(buffer.capacity() * 2);
			}
		}
		buffer.flip();
		byte[] arr = new byte[buffer.remaining()];
		buffer.get(arr);
		return arr;
	}
	
	
}
