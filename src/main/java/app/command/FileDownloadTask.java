/*
 * Background task that copies a remote file item into a local target file. The constructor reports
 * the item size through onProgress; doRun sends an event, saves the item's content cache to the
 * target, then marks the task done.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.item.obtained.FileItem;

import java.io.File;
import java.io.IOException;

class FileDownloadTask extends EventfulTask {
	FileItem item;
	File target;
	final DownloadCommands owner;

	public FileDownloadTask(DownloadCommands owner, Session session,
			ApiMessage request, FileItem item, File target) {
		super(session, request);
		this.owner = owner;
		this.item = item;
		this.target = target;
		try {
			if (false) {
				throw (ItemEmptyException) null;
			}
			this.onProgress(item.getSize());
		} catch (ItemEmptyException e) {
			super.onError(e);
		}
	}

	public void doRun() throws InterruptedException {
		try {
			sendEvent(64);
			item.getOrCreateContentCache().saveTo(target, true, this);
			done();
		} catch (ItemEmptyException e) {
			super.onError(e);
		} catch (IOException e) {
			super.onError(e);
		} catch (FeedbackException e) {
			super.onError(e);
		}
	}

	protected byte getMessageType() {
		return 1;
	}
}
