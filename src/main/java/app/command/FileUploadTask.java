package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultDecisionPolicy;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.service.model.item.obtained.FileItem;
import com.lanladex.service.model.item.obtained.ObtainedItemStream;

import app.job.AbstractJob;
import app.job.AbstractJob2;
import app.transactions.AddFileTransaction;
import app.transfer.FileContent;

import java.io.File;

/**
 * Uploads a local file into a folder. Once the upload is done, remoteFile is the new item; a file in
 * fragments is done once they are stored.
 */
class FileUploadTask extends EventfulTask {

	final UploadCommandSet owner;

	final File localFile;

	final ContainerItem targetFolder;

	volatile BaseItem remoteFile;

	FileUploadTask(UploadCommandSet owner, Session session, ApiMessage request, ContainerItem targetFolder, String localFile) {
		super(session, request);
		this.owner = owner;
		this.targetFolder = targetFolder;
		this.localFile = new File(localFile);
		this.onProgress(this.localFile.length());
	}

	protected void doRun() throws InterruptedException {
		try {
			sendEvent(EVENT_STARTED);
			AddFileTransaction upload = targetFolder.newFileUpload(localFile,
					new DefaultTransactionHandler(new DefaultDecisionPolicy()), this);
			remoteFile = targetFolder.getChild(upload.getElementKey());
			if (remoteFile instanceof FileItem)
				awaitFragments(((FileItem) remoteFile).getOrCreateContentCache());
			done();
		} catch (FeedbackException e) {
			onError(e);
		} catch (QuotaExceededException e) {
			onError(e);
		} catch (TransactionExecutionException e) {
			onError(e);
		}
	}

	/**
	 * A content in fragments (a file over 300000 bytes) is uploaded by its content's job, which
	 * META's approval starts: the task is done once that job has ended, and a cancel stops it. A
	 * job that has not shown within WAIT_FOR_JOB ms is taken as none owed (the fragments are placed).
	 */
	private void awaitFragments(ObtainedItemStream content) throws InterruptedException {
		if (!(content.getContent() instanceof FileContent))
			return;
		AbstractJob2 job = null;
		try {
			for (long waited = 0; job == null ? waited < WAIT_FOR_JOB : !((AbstractJob) job).hasEnded(); waited += 100) {
				if (job == null)
					job = content.getPrimaryJob();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			if (job != null)
				job.stop2(EReasonNotRunning.ABORTED_BY_USER);
			throw e;
		}
	}

	private static final long WAIT_FOR_JOB = 10000;

	protected byte getMessageType() {
		return 0;
	}
}
