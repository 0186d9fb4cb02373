package app.upload2;

import app.element.FileElement;

import app.protocol.messages3.PeerInfoMessage;
import app.protocol.messages3.UploadsMessage;

import app.transfer.CachedContent;

import services.ServiceLocator;

import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.filecontent.exception.FileAlreadyUploadedException;
import com.lanladex.domain.meta.exception.ContentsCheckNeededException;
import com.lanladex.domain.meta.exception.ElementException;

import java.io.IOException;

/**
 * Registers every upload in a batch with the cached content of its peer, stamped with the
 * monotonic clock.
 */
class UploadTask implements Runnable {

	final UploadManager												manager;
	private final UploadsMessage	batch;

	UploadTask(UploadManager manager, UploadsMessage batch) {
		this.manager = manager;
		this.batch = batch;
	}

	public void run() {
		// An interrupt abandons the rest of the batch. The flag is set again so the scheduler's
		// thread can still see it.
		try {
		    for (PeerInfoMessage peerInfo : batch.getUploads()) {
				CachedContent content = (CachedContent) manager.resolver.obtainEntry(peerInfo.getPeer());
		    	try {
		          // An already uploaded file is skipped quietly. Only I/O failures reach
		          // handleFailure, and the loop goes on with the next entry.
		          content.registerUpload(peerInfo.getKey(), MonotonicClock.elapsedMillis());
		    	}
		        catch (FileAlreadyUploadedException ex) {
		        }
		        catch (IOException ioex) {
		        	handleFailure(peerInfo, content, ioex);
		        }
		    }
		}
		catch (InterruptedException e) {
			//Restore interrupt status
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Reports only when the peer wasn't hole-punched, the file's source is that same peer and the
	 * file needs no refresh. A failed lookup is dropped without a report.
	 */
	private void handleFailure(PeerInfoMessage peerInfo, CachedContent content, IOException ioex) {
		if (!peerInfo.isHolePunched()) {
			try {
				FileElement file = (FileElement) ServiceLocator.getElementStore().getResolver().resolve(null, peerInfo.getKey(), false);
				if (file.getMeta(false).getSource().getId().equals(peerInfo.getPeer().getId()) && !file.needsRefresh()) {
					ServiceLocator.getUploadErrorHandler().reportFailure(file, ioex);
				}
			}
			catch (ElementException e) {
			}
	        catch (ContentsCheckNeededException e) {
			}
		}
	}

}
