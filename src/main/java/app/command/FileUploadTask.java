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
				awaitFragmentJob(((FileItem) remoteFile).getOrCreateContentCache());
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
	 * META's approval starts: this waits at most WAIT_FOR_JOB ms for the job to show (none shows
	 * when the fragments are placed already); the task's progress is then the job's until it ends.
	 */
	private void awaitFragmentJob(ObtainedItemStream stream) throws InterruptedException {
		if (!(stream.getContent() instanceof FileContent))
			return;
		fragments = stream;
		for (long waited = 0; waited < WAIT_FOR_JOB && stream.getPrimaryJob() == null; waited += 50)
			Thread.sleep(50);
	}

	private static final long WAIT_FOR_JOB = 2000;

	/** the content whose fragments go out, or null */
	private volatile ObtainedItemStream fragments;

	/** the job placing the fragments while it runs, or null */
	private AbstractJob getFragmentJob() {
		ObtainedItemStream stream = fragments;
		AbstractJob job = stream == null ? null : (AbstractJob) stream.getPrimaryJob();
		return job == null || job.hasEnded() ? null : job;
	}

	public int getProgress() {
		AbstractJob job = getFragmentJob();
		return job == null ? super.getProgress() : Math.min(99, job.getProgress());
	}

	/**
	 * Also stops the job placing the fragments.
	 */
	public void cancel() {
		AbstractJob job = getFragmentJob();
		if (job != null)
			job.stop(EReasonNotRunning.ABORTED_BY_USER);
		super.cancel();
	}

	protected byte getMessageType() {
		return 0;
	}
}
