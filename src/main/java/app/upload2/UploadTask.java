/*
 * For each peer entry in an upload batch, gets the peer's cached content from the manager's disk
 * cache. It starts that content with the entry's key and the current monotonic time. A failing
 * entry does not stop the loop, and an IOException is logged only under the conditions
 * handleFailure checks.
 */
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
import java.util.ArrayList;

class UploadTask implements Runnable {

	final UploadManager												manager;
	private final UploadsMessage	batch;

	UploadTask(UploadManager manager, UploadsMessage batch) {
		this.manager = manager;
		this.batch = batch;
	}

	public void run() {
		    for (PeerInfoMessage peerInfo : (ArrayList<PeerInfoMessage>) batch.getUploads()) {
				CachedContent content = (CachedContent) manager.localStore.obtainEntry(peerInfo.getPeer());
		    	// FileAlreadyUploadedException is swallowed, so that entry is simply skipped; an
		    	// IOException goes to handleFailure before the loop moves on.
		    	try {
		          content.startDownload(peerInfo.getKey(), MonotonicClock.elapsedMillis());
		    	}
		        catch (FileAlreadyUploadedException ex) {
		        }
		        catch (IOException ioex) {
		        	handleFailure(peerInfo, content, ioex);
		        }
		    }
	}

	private void handleFailure(PeerInfoMessage peerInfo, CachedContent content, IOException ioex) {
		// Logs only when the peer is not hole-punched, the file's access hash key matches the
		// peer's, and the file needs no refresh. Lookup failures are swallowed and nothing is
		// logged.
		if (!peerInfo.isHolePunched()) {
			try {
				FileElement file = (FileElement) ServiceLocator.getElementCache().getExisting(peerInfo.getKey());
				if (file.getMeta(false).getAccess().getHashKey().equals(peerInfo.getPeer().getHashKey()) && !file.needsRefresh()) {
					ServiceLocator.getEventLog().logError("Upload of " + file + " failed", ioex);
				}
			}
			catch (ElementException e) {
			}
	        catch (ContentsCheckNeededException e) {
			}
		}
	}

}
