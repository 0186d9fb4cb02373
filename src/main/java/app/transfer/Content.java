/*
 * Abstract per-chunk transfer object with a static factory that picks the subclass from the
 * chunk's type code. Subclasses supply the job slots, the cache, reading, registration and
 * visiting. The base only holds the chunk and gives requestDownload a default.
 */
package app.transfer;

import app.cache.FileCache;
import app.job.AbstractJob2;
import app.listcheck.ListCheckRequester;
import chunk.Chunk;
import chunk.DataChunk;
import chunk.PlainChunk;
import chunk.SignedChunk;
import cipher.SymmetricKey;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.cache.data.LocalFile;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Manages transfers for a single Chunk.
 */
public abstract class Content {
	private Chunk content;

	public Content(Chunk content) {
		this.content = content;
	}

	public Chunk getContent() {
		return content;
	}

	/**
	 * With assertions on, only a chunk equal to the current one may replace it, so the content's
	 * identity stays fixed.
	 */
	public void setContent(Chunk newContent) {
		assert(content.equals(newContent)) : content+", "+newContent;
		this.content = newContent;
	}

	/**
	 * Types 1 and 4 give EmbeddedContent, 2 gives FileDownloadManager and 3 gives FileContent,
	 * each built with the chunk cast to the matching class. Any other type raises
	 * ApplicationRuntimeException. A chunk whose class does not match its type fails with
	 * ClassCastException.
	 */
	public static Content create(FileCache cacheManager, Chunk key) {
		switch(key.getType()) {
			case 1:
			case 4:
				return new EmbeddedContent((DataChunk)key);
			case 2:
				return new FileDownloadManager(cacheManager, (PlainChunk)key);
			case 3:
				return new FileContent(cacheManager, (SignedChunk)key);
			default:
				throw new ApplicationRuntimeException("Type: "+key.getType());
		}
	}

	public abstract void visit(ContentVisitor visitor);

	public abstract AbstractJob2 startDownload(KeyKey keys, long offset) throws IOException;

	public abstract AbstractJob2 getPrimaryJob();

	public abstract AbstractJob2 getSecondaryJob();

	public String toString() {
		return "Content "+getContent();
	}

	/**
	 * this can lazily create an empty cache ...
	 */
	public abstract void open() throws IOException;

	public abstract void close() throws IOException;

	public abstract int read(AbstractJob2[] job, KeyKey keyUsed, SymmetricKey knownKey, byte[] buf, long start, int offset, int length, int timeout) throws IOException, InterruptedException, TimeoutException;

	/**
	 * Returns the local cache entry, or null if there is none.
	 */
	public abstract LocalFile getCache();

	/**
	 * Default that does nothing and answers true; CachedContent unpins its cache first, and
	 * FileContent may queue jobs and answer false.
	 */
	public boolean requestDownload(KeyKey keys, int timeout) throws IOException {
		return true;
	}

	public abstract void register(AbstractSignedMessage signatureAsLink, KeyKey key, long changeTime);

	public abstract long getCachedSize();

	/**
	 * Sends a key-pair request through a new ListCheckRequester with an EmptyCallback; nothing is
	 * returned to the caller.
	 */
	public static void linkKeys(HashKey nameKey, HashKey contentKey) {
		new ListCheckRequester(true).requestKeyPair(new EmptyCallback(), nameKey, contentKey);
	}
}
