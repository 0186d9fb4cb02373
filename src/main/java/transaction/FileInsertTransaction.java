/*
 * Imports one resource into the disk cache in the constructor and keeps the results for the
 * getters. The constructor prepares the resource and tries to build thumbnails and an optional
 * preview. When a scaled image is produced it replaces the resource, then analyze runs on it and
 * ImageLoader loads extras. analyze picks one of three paths by size, writes encoded content to a
 * cache entry obtained from DiskCache, and starts over when the file changes during the work. A
 * resource that cannot be read as an image skips the thumbnail and preview steps.
 */
package transaction;

import com.lanladex.common.tools.TaskAbortedException;
import app.image.ImageLoader;
import app.transfer.CachedContent;
import config.LocalTestConfig;
import services.ServiceLocator;
import cache2.DiskCache;
import chunk.Chunk;
import chunk.DataChunk;
import media.extras.Extras;
import app.element.AccessRecord;
import resource.Resource;
import resource.TimedByteArrayResource;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.exception.CannotReadImageException;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.content.cache.data.EncodedDataFile;
import com.lanladex.domain.content.cache.data.ExternalDataSizeChangedException;
import com.lanladex.domain.content.cache.data.ExternalFileSource;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.helper.ImageThumbnails;

import io.bytes.IoUtils;

import java.io.IOException;

public class FileInsertTransaction {
	private final DiskCache cache;
	private final String fileName;
	private final ProgressListener progress;
	/**
	 * result and previewResult are set only in the constructor; previewResult stays null when no
	 * preview was requested or none could be built.
	 */
	private AccessRecord result;
	private AccessRecord previewResult;
	private byte[] thumbnail;
	private byte[][] thumbnailChunks;
	private Extras fingerprint;

	public FileInsertTransaction(DiskCache cache,
			DefaultTransactionHandler si,  ProgressListener progress, String fileName,
			Resource resource, boolean generatePreview) throws IOException, TaskAbortedException {
		this.cache = cache;
		this.fileName = fileName;
		// A no-op adapter takes the place of a null listener, so later progress calls need no null
		// checks.
		if (progress == null) {
			this.progress = new ProgressAdapter();
		} else {
			this.progress = progress;
		}
		this.progress.onDetail(Messages.getMessage(
				"AddFileTransaction.loadingof", fileName));

		resource.prepare();

		try {
			// generate thumbnails only if really image
			ImageThumbnails thumbnails = new ImageThumbnails(resource);
			this. progress.onDetail(Messages.getMessage("AddFileTransaction.thumb",fileName));

			// the transaction handler decides the priority
			if (si == null) {
				// Without a handler, the one from the service locator supplies the priority passed
				// to thumbnail generation.
				si = ServiceLocator.getInstance().getTransactionHandler();
			}
			thumbnails.generate(si.getPriority(resource),
					300000);
			// When a scaled image exists, the preview and analyze steps work on those bytes, and
			// the original resource is released here.
			if (thumbnails.getScaled() != null) {
				Resource original = resource;
				resource= new TimedByteArrayResource(resource.getName(),
						resource.lastModified(), thumbnails.getScaled());
				original.release();
			}
			// now generate preview - if we have some
			if (generatePreview) {
				this.previewResult = buildPreview(resource, thumbnails);
			}
			this.thumbnail = thumbnails.getFormats();
			this.thumbnailChunks = thumbnails.getThumbnails();
		} catch (CannotReadImageException e) {
		}
		// This is also reached after CannotReadImageException, which leaves thumbnail and
		// thumbnailChunks null; getThumbnail turns that into an empty array, while
		// getThumbnailChunks returns null.
		this.result = analyze(resource);

		// Extras are optional: an IOException leaves fingerprint null.
		try {
			this.fingerprint = ImageLoader.loadImage(resource);
		} catch (IOException e) {
			// no extras available for this resource
		}
	}

	public static boolean isZero(byte val) {
		if (0 == val) {
			return true;
		}
		return false;
	}

	public byte[] getThumbnail() {
		return thumbnail == null ? new byte[0] : thumbnail;
	}

	public byte[][] getThumbnailChunks() {
		return this.thumbnailChunks;
	}

	public Extras getFingerprint() {
		return this.fingerprint;
	}

	private AccessRecord buildPreview(Resource file, ImageThumbnails thumbnails)
			throws IOException, TaskAbortedException {
		// If the thumbnails give no preview bytes, no preview record is built.
		byte[] encryptionKey = thumbnails.getPreview();
		if (encryptionKey == null) {
			return null;
		}
		ExternalFileSource source = new ExternalFileSource(file, encryptionKey,
				progress);
		progress.onDetail(Messages.getMessage(
				"AddFileTransaction.previewImage", fileName));
		EncodedDataFile data = new EncodedDataFile(encryptionKey, source,
				progress);
		Chunk chunk = data.createSource();
		// The cache entry is looked up or created by the chunk's hash key and then receives the
		// encoded data.
		CachedContent cacheEntry = (CachedContent) cache.obtainEntry(chunk);
		cacheEntry.writeData(source, data);
		return new AccessRecord(chunk, source.getContentKey(), file
				.lastModified(), false);
	}

	public AccessRecord getPreviewResult() {
		return previewResult;
	}

	/**
	 * Returns a record holding the chunk, the content key and the modification time read at the
	 * start. The finally block releases the resource on every attempt, so each retry releases it
	 * again.
	 */
	private AccessRecord analyze(Resource file) throws IOException, TaskAbortedException {
		long originalTime = file.lastModified();
		try {
			progress.onDetail(Messages.getMessage("AddFileTransaction.task.analyze",fileName));

			ExternalFileSource source = null;
			Chunk chunk = null;
			long size = file.getSize();
			// Files up to 4096 bytes become a DataChunk holding the raw bytes and are not written
			// to a cache entry here. Files up to 300000 bytes are encoded in memory, and larger
			// files are encoded into the cache directory.
			if (size <= 4096) {
				// tiny file: we insert it as raw data chunk
				progress.onProgressBytes((int)((2*size)/1024));
				byte[] data = IoUtils
						.readAllBytesAndClose(file.openStream2());
				// A read length that differs from getSize means the file changed between the two
				// calls.
				if (data.length != size) {
					throw new ExternalDataSizeChangedException(data.length,
							size);
				}
				source = new ExternalFileSource(file, data, progress);
				chunk = new DataChunk(source.getContentKey(), data);
			} else {
				if (size <= 300000) {
					// small file: encode it in memory
					progress.onProgressBytes((int)((2*size)/1024));
					byte[] data = IoUtils.readAllBytesAndClose(file
							.openStream2());
					if (data.length != size) {
						throw new ExternalDataSizeChangedException(data.length,
								size);
					}
					source = new ExternalFileSource(file, data, progress);
					progress.onDetail(Messages.getMessage("AddFileTransaction.encrypt",fileName));
					EncodedDataFile encData = new EncodedDataFile(data, source,
							progress);
					chunk = encData.createSource();
					CachedContent cacheEntry = (CachedContent) cache.obtainEntry(chunk);
					cacheEntry.writeData(source, encData);

				} else {
					// large file: encode it into the cache directory
					source = new ExternalFileSource(file, size, progress);
					FragmentationParameters fragParams = new FragmentationParameters(
							source.getSize());
					progress.onDetail(Messages.getMessage("AddFileTransaction.encrypt",fileName));
					EncodedDataFile encData = new EncodedDataFile(cache.getDirectory(),
							fragParams, source, file, progress);
					chunk = encData.createSource();
					CachedContent cacheEntry = (CachedContent) cache.obtainEntry(chunk);
					cacheEntry.writeData(source, encData);
				}
			}
			// file changed meanwhile: fail or retry
			if (originalTime != file.lastModified()) {
				// If the modification time changed after encoding, the whole analysis starts
				// again, except under LocalTestConfig, where it fails at once.
				if(LocalTestConfig.enabled){
					throw new IOException("File changed during insertion.");
				}
				return analyze(file);
			}
			return new AccessRecord(chunk, source.getContentKey(), originalTime, false);
		} catch (ExternalDataSizeChangedException e) {
			// retry only if the modification date changed as well
			if (originalTime == file.lastModified()|| LocalTestConfig.enabled) {
				throw (IOException) new IOException(file.getName()
						+ " changed during insertion.").initCause(e);
			}
			// A size mismatch reaches this retry only when the modification time has also changed;
			// otherwise, or when LocalTestConfig is enabled, the mismatch is rethrown above as an
			// IOException.
			return analyze(file);
		} finally {
			file.release();
		}
	}

	public AccessRecord getResult() {
		return result;
	}
}
