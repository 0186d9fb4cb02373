/*
 * Cached content backed by a PlainChunk and a DatabaseLocalFile, managing one download job and one
 * upload job. The three-argument startDownload creates and starts a SmallDownload as the secondary
 * job, or adds the key to the one already running, and openJob reuses that job. The two-argument
 * override instead starts a SmallUpload as the primary job. register and visit send the chunk's
 * hash key to the content server with callback objects that receive the reply.
 */
package app.transfer;

import app.cache.FileCache;
import chunk.PlainChunk;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.cache.data.DatabaseLocalFile;
import com.lanladex.domain.content.cache.data.LocalFile;
import com.lanladex.domain.content.filecontent.exception.AlreadyHereDownloadException;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import app.job.AbstractJob2;
import app.quickjob.SmallDownload;
import app.quickjob.SmallUpload;
import services.ServiceLocator;

public class FileDownloadManager extends CachedContent {
  
  @Override
  public DatabaseLocalFile getOrCreateCache() {
    return ((DatabaseLocalFile) super.getOrCreateCache());
  }
  
  public FileDownloadManager(FileCache cache, PlainChunk content) {
    super(cache, content);
  }
  
  @Override
  public DatabaseLocalFile createCache(FileCache cache) {
    // The cache is keyed and sized from the chunk, so getContent must be a PlainChunk or this cast
    // fails.
    return new DatabaseLocalFile(cache, ((PlainChunk) getContent()).getHashKey(), ((PlainChunk) getContent()).getSize());
  }
  
  @Override
  protected AbstractJob2 openJob(KeyKey fileKey, LocalFile localFile, long position, boolean skip) throws AlreadyHereDownloadException {
    // With skip set, no job is returned, not even an existing one.
    if (skip) {
      return null;
    }
    AbstractJob2 job = getSecondaryJob();
    if (job == null) {
      // With no running download, one is started and stamped with the monotonic clock.
      // startDownload re-reads the secondary job under the instance lock, so a job created
      // meanwhile by another thread receives this key instead.
      job = startDownload(fileKey, MonotonicClock.elapsedMillis(), false);
    }
    else {
      assert (job.canStart());
    }
    return job;
  }
  
  @Override
  public DatabaseLocalFile getOrOpenCache() {
    return ((DatabaseLocalFile) super.getOrOpenCache());
  }
  
  @Override
  public void register(AbstractSignedMessage signature, KeyKey fileKey, long time) {
    ServiceLocator.getContentServices().getContentServer().sendSignedRequest(new RegistrationHandler(this, fileKey, time, signature), ((PlainChunk) getContent()).getHashKey(), ((int) ((PlainChunk) getContent()).getSize()), fileKey, time, signature);
  }
  
  @Override
  public void visit(ContentVisitor visitor) {
    ServiceLocator.getContentServices().getContentServer().sendKeyRequest(new RegistrationCallback2(this, visitor), ((PlainChunk) getContent()).getHashKey());
  }
  
  public synchronized AbstractJob2 startDownload(KeyKey fileKey, long time, boolean flag) throws AlreadyHereDownloadException {
    // Throws once the content is complete, so no download job starts for data already present.
    if (isComplete()) {
      throw new AlreadyHereDownloadException();
    }
    AbstractJob2 secondaryJob = getSecondaryJob();
    if (secondaryJob == null) {
      SmallDownload download = new SmallDownload(((PlainChunk) getContent()), getOrCreateCache(), fileKey, time);
      setSecondaryJob(download);
      download.start();
      secondaryJob = download;
    }
    else {
      assert (secondaryJob.canStart());
      secondaryJob.addKey(fileKey);
    }
    return secondaryJob;
  }
  
  @Override
  public synchronized AbstractJob2 startDownload(KeyKey fileKey, long time) throws FileNotHereUploadException {
    SmallUpload upload = new SmallUpload(((PlainChunk) getContent()), getOrOpenCache(), fileKey, time);
    setPrimaryJob(upload);
    upload.start();
    return upload;
  }
}
