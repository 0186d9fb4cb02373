/*
 * Produces the encoded form of a source's content together with its CONTENT_HASH key, which
 * createSource turns into a chunk description. The streaming constructor splits a Resource into
 * ChunkedFile blocks, transforms each block with the ExternalFileSource content key and the block
 * index, and hashes and appends the result to a temp file. The byte-array constructor encrypts the
 * whole array in memory and keeps the result in data. The temp file is left for callers:
 * PartialCacheEntry.updateFrom moves it into the cache or deletes it.
 */
package com.lanladex.domain.content.cache.data;

import com.lanladex.common.tools.TaskAbortedException;
import app.cache.ChunkedFile;
import crypto.CryptoSettings;
import chunk.Chunk;
import chunk.PlainChunk;
import chunk.SignedChunk;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.common.tools.ProgressListener;
import cipher.SymmetricKey;
import resource.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class EncodedDataFile {

	public EncodedDataFile(File tempDir, FragmentationParameters sourceData,
			ExternalFileSource dataSource, Resource data,
			ProgressListener progressListener) throws ExternalDataSizeChangedException, IOException, TaskAbortedException {
		// Uses System.nanoTime so that successive encodings in the same tempDir get distinct file
		// names.
		this.tempFile = new File(tempDir, System.nanoTime() + ".temp");
		this.sourceData = sourceData;
		this.layout = new ChunkedFile(dataSource.getSize(), sourceData.getNumberOfBlocks(), sourceData.getBlockSize());
		this.size = data.getSize();
		byte[] sourceBlock = new byte[sourceData.getBlockSize()];
		ByteBuffer destinationBlock = ByteBuffer.allocate(sourceData.getBlockSize());
		SymmetricKey key = dataSource.getContentKey();
		InputStream sourceStream = data.openStream();
		try {
			OutputStream destinationStream = new FileOutputStream(tempFile);
			try {
				KeyedDigest dig = new KeyedDigest(CryptoSettings.CONTENT_HASH);
				try {
					int readBytes;
					for (int blockId = 0; blockId < layout.getBlockCount(); blockId++) {
						int blockSize = layout.getDataLength(blockId);
						// Only a last block can be shorter than the block size, so the buffer is
						// reallocated to the exact data length whenever the length changes.
						if (sourceBlock.length != blockSize) {
							sourceBlock = new byte[blockSize];
						}
						readBytes = 0;
						// A single InputStream.read may return fewer bytes, so this loops until
						// the block is full; reaching end of stream first means the resource has
						// shrunk.
						while (readBytes < sourceBlock.length) {
							int read = sourceStream.read(sourceBlock, readBytes, sourceBlock.length - readBytes);
							if (read == -1) {
								throw new ExternalDataSizeChangedException(data.getSize(), this.size);
							} else {
								readBytes += read;
							}
						}
						destinationBlock.clear();
						// A partial last block goes through encryptInPlace and every other block
						// through decryptInPlace, each with the block index as parameter;
						// PartialCacheEntry.readBlock makes the same choice.
						if (layout.isLastBlock(blockId) && layout.hasPartialLastBlock()) {
							key.encryptInPlace(ByteBuffer.wrap(sourceBlock), destinationBlock, new int[] {blockId});
						} else {
							key.decryptInPlace(ByteBuffer.wrap(sourceBlock), destinationBlock, new int[] {blockId});
						}
						destinationBlock.flip();
						// The hash covers the encoded output rather than the source bytes, which
						// is what PartialCacheEntry.verifyKey recomputes from stored blocks.
						dig.update(destinationBlock.array(), destinationBlock.position(), destinationBlock.remaining());
						destinationStream.write(destinationBlock.array(), destinationBlock.position(), destinationBlock.remaining());
						if (progressListener != null) {
							progressListener.onProgressBytes(readBytes / 1024);
						}
					}
					this.hash = dig.getHashKey();
				} finally {
					dig.dispose();
				}
				// One more readable byte after the last block means the resource has grown since
				// its size was taken.
				if (sourceStream.read() != -1) {
					throw new ExternalDataSizeChangedException(data.getSize(), this.size);
				}
			} finally {
				destinationStream.close();
			}
		} catch (ExternalDataSizeChangedException e) {
			// Removes the partly written temp file before rethrowing, so that no encoding of the
			// wrong size is left behind.
			tempFile.delete();
			throw e;
		} finally {
			sourceStream.close();
		}
	}

	/**
	 * Encrypts the whole array as one unit with index 0; size is the plain length, and the hash is
	 * taken over the encrypted bytes.
	 */
	public EncodedDataFile(byte[] data, ExternalFileSource dataSource,
			ProgressListener progressListener) {
		SymmetricKey key = dataSource.getContentKey();
		ByteBuffer destinationBuffer = ByteBuffer.wrap(data);
		this.size = data.length;
		this.data = key.encrypt(destinationBuffer, new int[] {0}).array();
		this.hash = KeyedDigest.computeHashKey(CryptoSettings.CONTENT_HASH, this.data);
	}

	public Chunk createSource() {
		// data is non-null only after the byte-array constructor, which yields a PlainChunk;
		// streamed encodings carry their fragmentation parameters in a SignedChunk.
		if (data != null) {
			return new PlainChunk(hash, size);
		} else {
			return new SignedChunk(sourceData, hash, size);
		}
	}

	private byte[] data;
	private File tempFile;
	private long size;
	private HashKey hash;
	private ChunkedFile layout;
	private FragmentationParameters sourceData;

	public byte[] getData() {
		return data;
	}

	public File getFile() {
		return tempFile;
	}

	public HashKey getHash() {
		return hash;
	}

	public boolean isValid() {
		return true;
	}

}
